/* Stand-in for Google Play services maps (not served by any registry here): it draws nothing and keeps what MyMapActivity hands it. */
package com.google.android.gms.maps.model;

public class Marker {
	public final LatLng position;
	public final String title;

	public Marker(LatLng position, String title) {
		this.position = position;
		this.title = title;
	}
}
