/*
 * Gets location fixes from Play Services and passes each one to the creating activity, which must
 * implement LocationChangedListener. The constructor builds the LocationClient with this object as
 * all its callbacks. When the GPS provider is off, it also shows a dialog offering the location
 * settings. After connect(), onConnected asks for high-accuracy updates, and each fix then reaches
 * the activity through onLocationChanged; disconnect() ends the connection.
 */
package nl.sydabex.coastwatch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import nl.sydabex.coastwatch.R;

public class LocationHelper implements LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	
	public interface LocationChangedListener {
		void onLocationChanged(Location location);
	}
	
	private LocationClient mLocationClient;
	private Context mContext;
	private Activity mActivity;
	private LocationChangedListener mListener;
	
	public LocationHelper(Activity activity) {
		// The client and the system service use the application context, while the dialog is built
		// on the activity, which it needs as its window.
		mContext = activity.getApplicationContext();
		mActivity = activity;
		mLocationClient = new LocationClient(mContext, this, this);
		gpsConnected();
		// An activity that does not implement the listener fails here with a ClassCastException
		// that names it, after any GPS dialog has already been shown.
		try {
			mListener = (LocationChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement"
					+ " LocationChangedListener");
		}
	}
	
	private boolean gpsConnected() {
        boolean enabled = true;
        LocationManager lm = 
        		(LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with only network location on still gets
        // the dialog.
        if(!lm.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
        	enabled = false;
        	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        	// The dialog cannot be cancelled with back; yes opens the system location settings and
        	// no just closes it.
        	builder.setMessage(R.string.response_location_no_gps)
        	       .setCancelable(false)
        	       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	        	   mActivity.startActivity(new Intent(
        	        			   Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        	           }
        	       })
        	       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	        	   dialog.cancel();
        	           }
        	       });
        	AlertDialog alert = builder.create();
        	alert.show();  
        }
        return enabled;

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
				
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		// A new request is built and registered on each connection, with this object as the
		// listener.
		LocationRequest mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
				
	}

	@Override
	public void onDisconnected() {
		// A client that has lost its connection refuses calls; its updates ended with it.
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}
				
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Passes every fix on unchanged; mListener is set in the constructor.
		mListener.onLocationChanged(location);
	}
	
	public void connect() {
		mLocationClient.connect();
	}

	/**
	 * Skips idle clients, so calling disconnect before connect, or calling it twice, does nothing.
	 */
	public void disconnect() {
		if(mLocationClient.isConnected() || mLocationClient.isConnecting()) {
			mLocationClient.disconnect();
		}
	}

}
