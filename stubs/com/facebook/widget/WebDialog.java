// Stand-in for the Facebook SDK 3.0 web dialog (com.facebook.widget.WebDialog), used for app requests.
// Nothing is shown. Once shown, it completes on the main looper: with an open session the request is
// recorded in APP_REQUESTS and completes with a new request id ("request"); without one it
// completes with an error.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/** The parameters of every app request sent. */
	public static final List<Bundle> APP_REQUESTS = Collections.synchronizedList(new ArrayList<Bundle>());

	private static final AtomicLong lastRequestId = new AtomicLong(System.currentTimeMillis());

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session == null || !session.isOpened()) {
					listener.onComplete(null, new FacebookException("An open session is required"));
					return;
				}
				APP_REQUESTS.add(new Bundle(parameters));
				Bundle values = new Bundle();
				values.putString("request", String.valueOf(lastRequestId.incrementAndGet()));
				listener.onComplete(values, null);
			}
		});
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, parameters, listener);
		}
	}
}
