package com.galledor.amm.company.u00873.util;

import android.location.Location;
import android.location.LocationManager;

/**
 * Last known position (GPS, else network), read once at construction.
 */
public class GPSProvider {

	/** Returned when there is no position. */
	private static final double NO_FIX = -1000d;

	private Location mLocation;

	public GPSProvider(LocationManager locationManager) {
		try {
			mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (mLocation == null) {
				mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			U.e(e);
		}
	}

	public double getLatitude() {
		return mLocation == null ? NO_FIX : mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation == null ? NO_FIX : mLocation.getLongitude();
	}
}
