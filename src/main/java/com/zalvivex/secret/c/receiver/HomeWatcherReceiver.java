package com.zalvivex.secret.c.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the activity that registered it when the Home key is pressed, so the vault is not left
 * open behind the launcher.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private Activity activity;

	public HomeWatcherReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& "homekey".equals(intent.getStringExtra("reason"))) {
			activity.finish();
		}
	}
}
