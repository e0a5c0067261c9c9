// Stand-in for the Google Maps Android API v2 (Play services), compiled with the main code.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions mOptions;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}

	public BitmapDescriptor getIcon() {
		return mOptions.getIcon();
	}
}
