/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, written from
 * its callers in this app (LocationHelper), so the app builds and runs without the real library.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
