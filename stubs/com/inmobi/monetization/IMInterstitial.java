// Stand-in for the InMobi ad SDK's interstitial: no request ever fills,
// so loadInterstitial answers onInterstitialFailed(NO_FILL) at once and nothing is ever shown.
package com.inmobi.monetization;

import android.app.Activity;

public class IMInterstitial {
	private IMInterstitialListener listener;

	public IMInterstitial(Activity activity, String propertyId) {
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadInterstitial() {
		if (listener != null) {
			listener.onInterstitialFailed(this, IMErrorCode.NO_FILL);
		}
	}

	public void show() {
	}
}
