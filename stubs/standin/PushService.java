/*
 * Stand-in for the push service (C2DM, package com.google.android.gsf), which can't be had. An
 * app's REGISTER request gets a new registration id, sent back to the app's package as the
 * com.google.android.c2dm.intent.REGISTRATION broadcast, which reaches the receiver its manifest
 * registers. A message sent to a registered id reaches that phone as the
 * com.google.android.c2dm.intent.RECEIVE broadcast, its "message" extra as given. Under Robolectric
 * a service start is only recorded, so the host (AppHost, as the phone) hands the app's requests
 * to register(); the app server stand-in sends its pushes through send().
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PushService {

	/** The push service's package, where the app sends its REGISTER request. */
	public static final String PACKAGE = "com.google.android.gsf";

	/** A registered app on a phone. */
	private static class Registration {
		final Context phone;
		final String app;

		Registration(Context phone, String app) {
			this.phone = phone;
			this.app = app;
		}
	}

	/** By registration id. */
	private static final Map<String, Registration> registered = new ConcurrentHashMap<String, Registration>();

	/** Answers a REGISTER request of the app that the request's "app" extra names. */
	public static void register(Context phone, Intent request) {
		String app = ((PendingIntent) request.getParcelableExtra("app")).getCreatorPackage();
		String id = UUID.randomUUID().toString();
		registered.put(id, new Registration(phone.getApplicationContext(), app));
		deliver(id, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id));
	}

	/** Sends the message to the phone of the registered id; false when no phone has that id. */
	public static boolean send(String registrationId, String message) {
		return registrationId != null && registered.containsKey(registrationId)
				&& deliver(registrationId, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
	}

	/** The broadcast goes out on the phone's main thread, whichever thread sends it. */
	private static boolean deliver(String id, Intent intent) {
		Registration to = registered.get(id);
		return new Handler(Looper.getMainLooper()).post(() -> to.phone.sendBroadcast(intent.addCategory(to.app).setPackage(to.app)));
	}
}
