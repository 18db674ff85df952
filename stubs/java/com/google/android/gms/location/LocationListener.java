/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationListener, written
 * from its callers in this app (LocationHelper), so the app builds and runs without the real
 * library.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
