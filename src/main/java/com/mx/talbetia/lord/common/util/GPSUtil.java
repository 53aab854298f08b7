package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;

/**
 * Finds where the phone is and stores it in Database.LATITUDE/LONGITUDE. Calls back once on the
 * caller's (worker) thread: onSucceed with the last known fix, onFailed without one. It also asks
 * for a fresh fix, which updates the fields when it comes.
 */
public class GPSUtil {

	public void initLocation(Context context, TaskCallback callback) {
		Location location = null;
		try {
			final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			LocationListener listener = new LocationListener() {
				public void onLocationChanged(Location fix) {
					setLocation(fix);
					manager.removeUpdates(this);
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (location == null) {
			callback.onFailed();
			return;
		}
		setLocation(location);
		callback.onSucceed();
	}

	private static void setLocation(Location location) {
		Database.LATITUDE = String.valueOf(location.getLatitude());
		Database.LONGITUDE = String.valueOf(location.getLongitude());
	}
}
