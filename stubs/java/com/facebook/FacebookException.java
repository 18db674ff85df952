/*
 * Stand-in for the Facebook SDK 3 class com.facebook.FacebookException, written from its callers
 * in this app (MeasurementDetailActivity), so the app builds and runs without the real library.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException() {
		super();
	}

	public FacebookException(String message) {
		super(message);
	}
}
