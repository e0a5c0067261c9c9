// Stand-in for the Google Maps Android API v2 (Play services), compiled with the main code.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean mCompassEnabled;
	private boolean mZoomControlsEnabled;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return mCompassEnabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControlsEnabled;
	}
}
