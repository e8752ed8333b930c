package com.zalvivex.secret.c.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public class SDCardUtil {
	public static final String SDCARD_INTERNAL = "internal";
	public static final String SDCARD_EXTERNAL = "external";

	/**
	 * Both keys are always there: the external card falls back to the internal mount point where
	 * there is no second card.
	 */
	public static HashMap<String, SDCardInfo> getSDCard(Context context) {
		HashMap<String, SDCardInfo> map = new HashMap<String, SDCardInfo>();
		String internal = Environment.getExternalStorageDirectory().getPath();
		String external = internal;
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs.length > 1 && dirs[1] != null && dirs[1].getPath().contains("/Android/")) {
			external = dirs[1].getPath().substring(0, dirs[1].getPath().indexOf("/Android/"));
		}
		map.put(SDCARD_INTERNAL, new SDCardInfo(internal));
		map.put(SDCARD_EXTERNAL, new SDCardInfo(external));
		return map;
	}
}
