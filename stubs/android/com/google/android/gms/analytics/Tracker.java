// Stand-in for the Google Analytics SDK's Tracker (play-services-analytics, not served): a hit is
// logged with the current screen name, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (mScreenName != null) {
			hit.put("&cd", mScreenName);
		}
		Log.i("GoogleAnalytics", mTrackingId + " hit: " + hit);
	}
}
