/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest, written
 * from its callers in this app (LocationHelper), so the app builds and runs without the real
 * library. The priority is kept but the stand-in client always uses the GPS provider.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int mPriority = PRIORITY_HIGH_ACCURACY;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public int getPriority() {
		return mPriority;
	}
}
