// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here; only what the app calls. It serves no ad.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
