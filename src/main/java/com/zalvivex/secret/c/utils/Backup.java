package com.zalvivex.secret.c.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The vault's backup on external storage: <external storage>/.<package>/backup holds copies of the
 * app's shared_prefs and databases folders.
 */
public class Backup {
	private Context context;

	public Backup(Context context) {
		this.context = context;
	}

	private File backup() {
		return new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName() + "/backup");
	}

	/** Brings the backup back into the app's data folder; false when there is none. */
	public Boolean doRestore() {
		if (!backup().isDirectory()) {
			return false;
		}
		return copy(backup(), new File(context.getApplicationInfo().dataDir));
	}

	/** Copies the app's settings and databases into the backup, making its folders. */
	public Boolean doBackup() {
		return copy(new File(context.getApplicationInfo().dataDir), backup());
	}

	/** Copies the files of from's shared_prefs and databases folders into to's. */
	private static boolean copy(File from, File to) {
		boolean ok = true;
		for (String folder : new String[] { "shared_prefs", "databases" }) {
			File[] files = new File(from, folder).listFiles();
			if (files == null) {
				continue;
			}
			File target = new File(to, folder);
			target.mkdirs();
			for (File f : files) {
				ok &= FileUtils.copyFile(new File(target, f.getName()), f);
			}
		}
		return ok;
	}
}
