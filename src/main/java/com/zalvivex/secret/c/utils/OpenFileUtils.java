package com.zalvivex.secret.c.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Hands a vault file, unscrambled in place, to another app.
 */
public class OpenFileUtils {
	/** VideoActivity's requestCodeOPEN. */
	private static final int requestCodeOPEN = 1111;

	public void openVideoFile(Activity activity, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "video/*");
		activity.startActivityForResult(intent, requestCodeOPEN);
	}

	/** The stored name ends in an extra "m" (a.jpgm): the type comes from the name without it. */
	public void openSecretFile(Activity activity, File file) {
		String name = file.getName();
		if (name.endsWith("m")) {
			name = name.substring(0, name.length() - 1);
		}
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		activity.startActivity(intent);
	}
}
