/*
 * Checks for root access on Android and runs a chmod through su. is_root only looks for an su
 * binary at three fixed paths. The other two methods start su, write shell lines to its input,
 * wait for it to end, then close the stream and destroy the process.
 */
package com.zalvivex.secret.c.utils;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;

public class RootUtils {
	/**
	 * 是否有root权限
	 */
	public static boolean is_root() {
		boolean rooted = false;

		try {
			// Finding su at any of the three paths counts as rooted; an exception during the
			// checks leaves the result false.
			if ((!new File("/system/bin/su").exists())
					&& (!new File("/system/xbin/su").exists())) {
				rooted = new File("/data/bin/su").exists();
			} else {
				rooted = true;
			}
		} catch (Exception e) {
		}
		return rooted;
	}

	/**
	 * 是否可以获取root权限
	 */
	public static boolean hasRootPermission() {
		boolean rooted = true;
		Process process = null;
		DataOutputStream os = null;
		try {

			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
			// A nonzero exit from su, as when root is refused, gives false, and so does any
			// exception, such as su not being found.
			if (process.exitValue() != 0) {
				rooted = false;
			}
		} catch (Exception e) {
			rooted = false;
			Log.d("MSG_TAG", "hasRootPermission error: " + e.getMessage());
		} finally {
			if (os != null) {
				try {
					os.close();
					process.destroy();
				} catch (Exception e) {

				}
			}
		}
		return rooted;
	}

	/**
	 * 升级程序为root权限
	 */
	public static boolean upgradeRootPermission(String pkgCodePath) {
		Process process = null;
		DataOutputStream os = null;
		try {
			// 路径以单引号包裹，防止被当作shell命令解析
			String cmd = "chmod 777 '" + String.valueOf(pkgCodePath).replace("'", "'\\''") + "'";
			process = Runtime.getRuntime().exec("su"); // 切换到root帐号
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();
			// The result is true once su ends, whatever exit code chmod gives; only an exception
			// makes it false.
			process.waitFor();
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
		return true;
	}
}
