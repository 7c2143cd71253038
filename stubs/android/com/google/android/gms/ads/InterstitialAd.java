// Stand-in for the Google Mobile Ads SDK's InterstitialAd (play-services-ads, not served): no ad
// ever loads, so there is nothing to show.
package com.google.android.gms.ads;

public class InterstitialAd {

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
