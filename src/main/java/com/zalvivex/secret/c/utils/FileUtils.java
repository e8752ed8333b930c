package com.zalvivex.secret.c.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/** Copies from into to (the target comes first), making the target's folders; false when it fails. */
	public static boolean copyFile(File to, File from) {
		to.getParentFile().mkdirs();
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Moves a file, making the target's folders; copies and deletes where a rename can't. A file
	 * already at the target stays: nothing moves and the result is false.
	 */
	public static Boolean moveFile(String from, String to) {
		File src = new File(from), dst = new File(to);
		if (dst.exists()) {
			return false;
		}
		dst.getParentFile().mkdirs();
		if (src.renameTo(dst)) {
			return true;
		}
		return copyFile(dst, src) && src.delete();
	}

	/** dir/name if no file holds it, else the first free of dir/1_name, dir/2_name, ... */
	public static String freePath(String dir, String name) {
		File f = new File(dir, name);
		for (int n = 1; f.exists(); n++) {
			f = new File(dir, n + "_" + name);
		}
		return f.getPath();
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}
}
