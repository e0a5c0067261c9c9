// Stand-in for the Google Maps Android API v2 (Play services), compiled with the main code.
// Keeps the markers, map type and camera it is given, for the app and tests to read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private int mMapType = MAP_TYPE_NORMAL;
	private LatLng mCameraTarget = new LatLng(0, 0);
	private float mCameraZoom = 2;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraTarget = update.target;
		mCameraZoom = update.zoom;
	}

	public LatLng getCameraTarget() {
		return mCameraTarget;
	}

	public float getCameraZoom() {
		return mCameraZoom;
	}
}
