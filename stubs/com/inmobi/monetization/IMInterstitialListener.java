// Stand-in for the InMobi ad SDK's interstitial callbacks.
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {
	void onShowInterstitialScreen(IMInterstitial interstitial);

	void onLeaveApplication(IMInterstitial interstitial);

	void onDismissInterstitialScreen(IMInterstitial interstitial);

	void onInterstitialLoaded(IMInterstitial interstitial);

	void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode);

	void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params);
}
