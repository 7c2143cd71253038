package com.renrenia.jyotish.adapter;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Takes the last known location when built: from GPS, else from the network provider. The
 * location stays null when neither has one or the permission is missing.
 */
public class GPSTracker {
	private Location location;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			Log.e(GPSTracker.class.getSimpleName(), "No location permission", e);
		}
	}
}
