/*
 * Stand-in for the Facebook SDK 3 class com.facebook.widget.WebDialog, written from its callers
 * in this app (MeasurementDetailActivity), so the app builds and runs without the real library.
 * No web page and no network: the feed dialog shows the share texts it was given, and closing it
 * reports that nothing was posted (an empty Bundle, no "post_id", no error).
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {

		private final Context mContext;
		private final Bundle mParams;
		private OnCompleteListener mListener;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			mContext = context;
			mParams = params != null ? params : new Bundle();
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mParams, mListener);
		}
	}

	private OnCompleteListener mListener;

	private WebDialog(Context context, Bundle params, OnCompleteListener listener) {
		super(context);
		mListener = listener;
		setTitle("Facebook");
		TextView text = new TextView(context);
		text.setText(line(params, "name") + line(params, "caption") + line(params, "description")
				+ params.getString("link", ""));
		setContentView(text);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				OnCompleteListener listener = mListener;
				mListener = null;
				if (listener != null) {
					listener.onComplete(new Bundle(), null);
				}
			}
		});
	}

	private static String line(Bundle params, String key) {
		return params.getString(key, "") + "\n";
	}
}
