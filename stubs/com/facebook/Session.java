// Stand-in for the Facebook SDK 3.0 session (com.facebook.Session), a sign-in service.
// Without a cached token, opening starts the stand-in LoginActivity for a result and
// onActivityResult opens the session (RESULT_OK) or closes it as cancelled. With a cached
// token it opens at once. The token and the granted permissions are kept in the app's
// SharedPreferences, so a new Session finds them (CREATED_TOKEN_LOADED) until
// closeAndClearTokenInformation. The state changes at once; callbacks are posted to the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		final Activity activity;
		StatusCallback callback;
		List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static class ReauthorizeRequest extends OpenRequest {
		public ReauthorizeRequest(Activity activity, List<String> permissions) {
			super(activity);
			setPermissions(permissions);
		}
	}

	static final int LOGIN_REQUEST_CODE = 0xFB;
	private static final String PREFS = "com.facebook.standin.session";

	private static volatile Session activeSession;

	private final SharedPreferences prefs;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile SessionState state;
	private String token;
	final Set<String> permissions = Collections.synchronizedSet(new HashSet<String>());
	private StatusCallback callback;
	private OpenRequest pending;

	public Session(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		token = prefs.getString("token", null);
		if (token != null) {
			permissions.addAll(prefs.getStringSet("permissions", Collections.<String>emptySet()));
		}
		state = token != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Without login UI, only a cached token can open a session; otherwise null. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI) {
		return openActiveSession(activity, allowLoginUI, new OpenRequest(activity));
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, OpenRequest request) {
		Session session = new Session(activity);
		if (!allowLoginUI && session.token == null) {
			return null;
		}
		setActiveSession(session);
		session.open(request);
		return session;
	}

	public static Session openActiveSessionForPublish(Activity activity, boolean allowLoginUI,
			OpenRequest request) {
		return openActiveSession(activity, allowLoginUI, request);
	}

	/** The token already lives in SharedPreferences, so nothing needs to go into the bundle. */
	public static void saveSession(Session session, Bundle bundle) {
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final void openForRead(Activity activity) {
		open(new OpenRequest(activity));
	}

	public final void openForRead(OpenRequest request) {
		open(request);
	}

	public final void openForPublish(OpenRequest request) {
		open(request);
	}

	public final void reauthorizeForPublish(ReauthorizeRequest request) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: reauthorize needs an open session");
		}
		open(request);
	}

	public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || pending == null) {
			return false;
		}
		OpenRequest request = pending;
		pending = null;
		if (resultCode == Activity.RESULT_OK) {
			token = UUID.randomUUID().toString();
			grant(request.permissions);
		} else {
			setState(SessionState.CLOSED, new FacebookOperationCanceledException("Login was cancelled"));
		}
		return true;
	}

	public final void closeAndClearTokenInformation() {
		token = null;
		permissions.clear();
		prefs.edit().clear().apply();
		setState(SessionState.CLOSED, null);
	}

	private void open(OpenRequest request) {
		if (request.callback != null) {
			callback = request.callback;
		}
		if (token == null) {
			pending = request;
			request.activity.startActivityForResult(new Intent(request.activity, LoginActivity.class),
					LOGIN_REQUEST_CODE);
		} else {
			grant(request.permissions);
		}
	}

	// The stand-in service grants every permission that is asked for.
	private void grant(List<String> requested) {
		permissions.addAll(requested);
		prefs.edit().putString("token", token).putStringSet("permissions", new HashSet<String>(permissions))
				.apply();
		setState(SessionState.OPENED, null);
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		final StatusCallback cb = callback;
		if (cb != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					cb.call(Session.this, newState, exception);
				}
			});
		}
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", permissions:" + permissions + "}";
	}
}
