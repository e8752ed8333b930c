package com.zalvivex.secret.c.utils;

import android.content.Context;

public class DensityUtils {
	/** Pixels to scaled pixels, for setTextSize. */
	public static float px2sp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
