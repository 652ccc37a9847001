/* Stand-in for Google Play services maps (not served by any registry here): it draws nothing and keeps what MyMapActivity hands it. */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
