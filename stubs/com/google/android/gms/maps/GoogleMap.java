/* Stand-in for Google Play services maps (not served by any registry here): it draws nothing and keeps what MyMapActivity hands it. */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public int mapType = MAP_TYPE_NORMAL;
	public boolean myLocationEnabled;
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public CameraUpdate camera;

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** The stand-in has no location layer of its own, so it knows no position. */
	public Location getMyLocation() {
		return null;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.position, options.title);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		polylines.add(options);
		return new Polyline(polylines, options);
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}
}
