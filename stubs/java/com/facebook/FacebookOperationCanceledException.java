/*
 * Stand-in for the Facebook SDK 3 class com.facebook.FacebookOperationCanceledException, written
 * from its callers in this app (MeasurementDetailActivity), so the app builds and runs without
 * the real library.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException() {
		super();
	}

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
