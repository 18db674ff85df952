/*
 * Stand-in for the Facebook SDK 3 class com.facebook.Settings, written from its callers in this
 * app (MeasurementDetailActivity), so the app builds and runs without the real library. There is
 * no SDK logging here, so the logging behaviour is accepted and ignored.
 */
package com.facebook;

public final class Settings {

	private Settings() {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
	}
}
