package com.zalvivex.secret.c.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zalvivex.secret.c.R;

import java.io.File;

/**
 * The photos the vault keeps for its contacts: <external storage>/.<package>/photo/<contact id>.png
 */
public class ContactPhoto {
	public static File file(int contactId) {
		return new File(Environment.getExternalStorageDirectory(), "." + R.class.getPackage().getName() + "/photo/" + contactId + ".png");
	}

	/** The contact's photo, null where the vault has none. */
	public static Bitmap get(int contactId) {
		return BitmapFactory.decodeFile(file(contactId).getPath());
	}
}
