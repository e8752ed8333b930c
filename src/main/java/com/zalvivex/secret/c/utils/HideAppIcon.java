package com.zalvivex.secret.c.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class HideAppIcon {
	/** Disables (hide) or enables the launcher activity, so its icon leaves or returns to the launcher. */
	public static void hideLauncherIcon(Context context, Class<?> launcher, boolean hide) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, launcher),
				hide ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}
}
