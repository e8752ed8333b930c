/*
 * Vibrates the device for the given milliseconds through the activity's system Vibrator service.
 */
package com.zalvivex.secret.c.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
