/*
 * Stand-in for the Facebook SDK 3 class com.facebook.SessionState, written from its callers in
 * this app (MeasurementDetailActivity), so the app builds and runs without the real library.
 */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED
}
