/*
 * Stand-in for the Facebook SDK 3 class com.facebook.LoggingBehavior, written from its callers in
 * this app (MeasurementDetailActivity), so the app builds and runs without the real library.
 */
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
