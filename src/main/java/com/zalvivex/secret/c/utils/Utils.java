package com.zalvivex.secret.c.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

public class Utils {
	/** Sets the bar's background and shows the title in a view of its own, which is returned. */
	public static TextView changTitleColor(ActionBar bar, Drawable background, String title) {
		bar.setBackgroundDrawable(background);
		TextView textView = new TextView(bar.getThemedContext());
		textView.setText(title);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(18);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(textView);
		return textView;
	}

	/** Decodes the picture at path scaled down to fit maxWidth x maxHeight; null when it is none. */
	public static Bitmap readBitMapFromSdcard(Context context, String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
