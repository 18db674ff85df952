/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationClient, written
 * from its callers in this app (LocationHelper), so the app builds and runs without the real
 * library. It hands on to Android's LocationManager (GPS provider): each fix the platform
 * reports reaches the given LocationListener.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final Context mContext;
	private final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;
	private boolean mConnected = false;
	private final Map<LocationListener, android.location.LocationListener> mListeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		mContext = context;
		mConnectionCallbacks = connectionCallbacks;
	}

	/**
	 * Play services connects in the background and reports onConnected later; here onConnected
	 * runs before connect returns, and no connection failure is ever reported.
	 */
	public void connect() {
		mConnected = true;
		mConnectionCallbacks.onConnected(null);
	}

	public void disconnect() {
		List<LocationListener> listeners = new ArrayList<LocationListener>(mListeners.keySet());
		for (LocationListener listener : listeners) {
			removeLocationUpdates(listener);
		}
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return false;
	}

	/**
	 * The request is ignored here, unlike Play services, which honours its priority and intervals.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(listener);
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		mListeners.put(listener, platformListener);
		getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				platformListener, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener platformListener = mListeners.remove(listener);
		if (platformListener != null) {
			getLocationManager().removeUpdates(platformListener);
		}
	}

	private LocationManager getLocationManager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}
}
