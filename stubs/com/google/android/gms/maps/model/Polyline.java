/* Stand-in for Google Play services maps (not served by any registry here): it draws nothing and keeps what MyMapActivity hands it. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
	private final List<PolylineOptions> shown;
	private final PolylineOptions options;

	public Polyline(List<PolylineOptions> shown, PolylineOptions options) {
		this.shown = shown;
		this.options = options;
	}

	/** Takes this line off the map it was added to. */
	public void remove() {
		shown.remove(options);
	}
}
