// Stand-in for the InMobi ad SDK's global set-up: keeps nothing, shows nothing.
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {

	public enum LOG_LEVEL {
		NONE, DEBUG, VERBOSE
	}

	public static void initialize(Activity activity, String propertyId) {
	}

	public static void setLogLevel(LOG_LEVEL level) {
	}
}
