/*
 * Stand-in for the Facebook SDK 3 class com.facebook.Session, written from its callers in this
 * app (MeasurementDetailActivity), so the app builds and runs without the real library. It is a
 * plain local session: no network and no login; opening it simply makes it OPENED and tells the
 * callbacks. Nothing is saved or restored.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {

		private StatusCallback mCallback;
		private List<String> mPermissions;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}
	}

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
	}

	public static synchronized Session getActiveSession() {
		return sActiveSession;
	}

	public static synchronized void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/** Nothing is ever saved, so there is nothing to restore. */
	public static Session restoreSession(Context context, Object cachingStrategy,
			StatusCallback callback, Bundle bundle) {
		return null;
	}

	public static void saveSession(Session session, Bundle bundle) {
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED;
	}

	public void openForRead(OpenRequest openRequest) {
		mState = SessionState.OPENED;
		List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
		if (openRequest != null && openRequest.mCallback != null) {
			callbacks.add(openRequest.mCallback);
		}
		for (StatusCallback callback : mCallbacks) {
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
		for (StatusCallback callback : callbacks) {
			callback.call(this, mState, null);
		}
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
