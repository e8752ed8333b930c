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

	/** Brings the backup back into the app's data folder; false when there is none. */
	public Boolean doRestore() {
		File backup = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName() + "/backup");
		if (!backup.isDirectory()) {
			return false;
		}
		String dataDir = context.getApplicationInfo().dataDir;
		boolean ok = true;
		for (String folder : new String[] { "shared_prefs", "databases" }) {
			File[] files = new File(backup, folder).listFiles();
			if (files == null) {
				continue;
			}
			File target = new File(dataDir, folder);
			target.mkdirs();
			for (File f : files) {
				ok &= FileUtils.copyFile(new File(target, f.getName()), f);
			}
		}
		return ok;
	}
}
