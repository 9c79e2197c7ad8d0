/*
 * Shows an ongoing, non-clearable notification when a call starts and cancels it when the call
 * ends or on reset. All three paths use one fixed notification id, so a repeated callStart
 * replaces the shown notification instead of adding another.
 */
package com.ralnonex.Service.UI;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnonex.MainActivity;
import com.ralnonex.R;
import com.ralnonex.utils.Log;

// handle the showing and cancelling of the notification
public class Notificationer extends Notification {
	private final static String TAG = Notificationer.class.getSimpleName();
	/**
	 * One fixed id lets notify replace and cancel remove the same notification.
	 */
	private static final int RADIATION_NOTIFICATION_UID = 1;

	private Context context = null;
	private NotificationManager notificationManager = null;

	public Notificationer(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void showNotification() {
		Log.d(TAG, "showNotification()");
		Notification notification = new Notification(R.drawable.notification_icon, "", System.currentTimeMillis());

		// Ongoing plus no-clear keeps the user from dismissing it; only callEnd or reset removes
		// it.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		CharSequence contentTitle = context.getString(R.string.notification_title);
		CharSequence contentText = context.getString(R.string.notification_body);
		// SINGLE_TOP reuses a MainActivity already at the top of its task rather than stacking a
		// new one.
		Intent notificationIntent = new Intent(context, MainActivity.class).setAction(Intent.ACTION_MAIN)
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The content intent can fire on every tap. FLAG_UPDATE_CURRENT refreshes an
		// existing matching PendingIntent instead of keeping its old extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		notificationManager.notify(RADIATION_NOTIFICATION_UID, notification);

	}

	public void callEnd() {
		Log.d(TAG, "canceling notification");
		notificationManager.cancel(RADIATION_NOTIFICATION_UID);
	}

	public void callStart() {
		showNotification();
	}

	/**
	 * Nulls the manager and context, so callStart and callEnd must not be called after this.
	 */
	public void reset() {
		notificationManager.cancel(RADIATION_NOTIFICATION_UID);
		context = null;
		notificationManager = null;
	}
}
