// Stand-in for the Millennial Media ad SDK's interstitial: no request ever
// fills, so fetch answers requestFailed at once and display shows nothing.
package com.millennialmedia.android;

import android.content.Context;

public class MMInterstitial implements MMAd {
	private MMRequest request;
	private String apid;
	private RequestListener listener;

	public MMInterstitial(Context context) {
	}

	public void setMMRequest(MMRequest request) {
		this.request = request;
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		if (listener != null) {
			listener.requestFailed(this, new MMException("No ad available for " + apid));
		}
	}

	public boolean display() {
		return false;
	}
}
