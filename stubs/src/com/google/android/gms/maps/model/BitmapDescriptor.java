// Stand-in for the Google Maps Android API v2 (Play services), compiled with the main code.
// Stands for the default marker of one hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final float mHue;

	BitmapDescriptor(float hue) {
		mHue = hue;
	}

	public float getHue() {
		return mHue;
	}
}
