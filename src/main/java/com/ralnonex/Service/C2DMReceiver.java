/*
 * Receives C2DM broadcasts and routes them by action: registration packets update the registration
 * ID and registered flag kept on RalnonexApplication, and data packets become a status-bar
 * notification. onReceive sends REGISTRATION intents to handleRegistration and RECEIVE intents to
 * handleData, and ignores any other action. handleData parses the "message" extra as JSON and
 * builds the text shown in the notification. Both handlers end a successful path by sending a
 * broadcast, so other components learn that a message arrived or that registration finished.
 */
package com.ralnonex.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralnonex.MainActivity;
import com.ralnonex.R;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class C2DMReceiver extends BroadcastReceiver {
  private static final String TAG =
    C2DMReceiver.class.getSimpleName();
  private static final String MESSAGE_MESSAGE_KEY = "message";
  private static final String MESSAGE_TYPE_KEY = "message_type";
  private static final String MESSAGE_OTHER_KEY = "name";
  private static final String MESSAGE_TYPE_CUSTOM = "custom";
  private static final String MESSAGE_TYPE_FRIEND_INVITE = "friend_invite";
  private static final String MESSAGE_TYPE_FRIEND_ACCEPT = "friend_accept";
  private static final String MESSAGE_TYPE_FAMILY_INVITE = "family_invite";
  private static final String MESSAGE_TYPE_FAMILY_ACCEPT = "family_accept";

  /**
   * Builds the notification text from the JSON in the "message" extra, which must hold a
   * message_type. A custom type uses the JSON's own "message" text. The four friend and family
   * types prefix the "name" value to a localized phrase, so name N with friend_invite gives "N "
   * followed by the wants_to_be_your_friend string. A missing key raises JSONException and an
   * unknown type logs an error; both return before any notification or broadcast.
   */
  private void handleData(Context context, Intent intent) {
    String notification = (String)context.getText(R.string.app_name);
    JSONObject msg = null;
    JSONTokener tokener = null;
    String json = null;
    String type = null;
    String message = null;
    String fromUser = null;

    json = intent.getStringExtra(MESSAGE_MESSAGE_KEY);
    tokener = new JSONTokener(json);
    try {
      msg = (JSONObject)tokener.nextValue();
      type = msg.getString(MESSAGE_TYPE_KEY);
      // Custom messages carry their own text; the others are built from the sender's name
      if (type.compareTo(MESSAGE_TYPE_CUSTOM) == 0) {
        message = msg.getString(MESSAGE_MESSAGE_KEY);
      } else {
        // The trailing space keeps the sender's name apart from the phrase appended after it.
        fromUser = msg.getString(MESSAGE_OTHER_KEY) + " ";
        if (type.compareTo(MESSAGE_TYPE_FRIEND_ACCEPT) == 0) {
          message = fromUser + context.getString(R.string.accepted_you_as_a_friend);
        } else if (type.compareTo(MESSAGE_TYPE_FRIEND_INVITE) == 0) {
          message = fromUser + context.getString(R.string.wants_to_be_your_friend);
        } else if (type.compareTo(MESSAGE_TYPE_FAMILY_INVITE) == 0) {
          message = fromUser + context.getString(R.string.wants_to_be_your_family);
        } else if (type.compareTo(MESSAGE_TYPE_FAMILY_ACCEPT) == 0) {
          message = fromUser + context.getString(R.string.accepted_you_as_a_family);
        } else {
          Log.e(TAG, "No such message type!");
          return;
        }
      }
    } catch(JSONException e) {
      return;
    }
    try {
      NotificationManager mNotificationManager =
        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

      // The ticker text is the app name, a colon and the message; the 0L timestamp is replaced
      // with the current time a few lines below.
      Notification mNotification = new Notification(R.drawable.notification_icon, notification + ": " + message, 0L);
      Intent newIntent = new Intent(context, MainActivity.class);
      newIntent.putExtra("c2dm", "message");
      // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras,
      // and FLAG_ONE_SHOT lets it be used only once.
      PendingIntent appIntent = PendingIntent.getActivity(context, -1, newIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
      mNotification.when = System.currentTimeMillis();
      // FLAG_AUTO_CANCEL removes the notification once the user taps it.
      mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
      mNotification.setLatestEventInfo(context, notification, message, appIntent);
      // The fixed id 0 makes each new message replace the previous notification rather than stack
      // beside it.
      mNotificationManager.notify(0, mNotification);
    } catch (Exception e) {
    }
    // Notify listeners that a message arrived
    context.sendBroadcast(new Intent("com.ralnonex.c2dm_message_received"));
  } // handleData()

  /**
   * Handles the C2DM registration-related messages: errors, unregistration
   * and a new registration ID.
   */
  private void handleRegistration(Context context, Intent intent) {
    // Only one branch runs per intent, in priority order: error, then unregistered, then
    // registration_id.
    String registration_id = intent.getStringExtra("registration_id");
    String error = intent.getStringExtra("error");
    String unregistered = intent.getStringExtra("unregistered");

    if (error != null) {
      // registration failed
      Log.e(TAG, String.format("Received error: %s\n", error));
      // Only ACCOUNT_MISSING produces a toast; any other error is only logged, though every error
      // still clears the stored ID and flag.
      if (error.equals("ACCOUNT_MISSING")) {
        Toast.makeText(
          context,
          context.getResources().getString(R.string.pls_add_google_account),
          Toast.LENGTH_LONG)
          .show();
      }
      // Clear the stored registration ID
      ((RalnonexApplication)context.getApplicationContext()).setC2DMRegId("");
      // Clear the registered flag
      ((RalnonexApplication)context.getApplicationContext()).setC2dmRegistered(false);
    } // if
    else if (unregistered != null) {
      // unregistration done
      Log.d(TAG, String.format("Unregistered: %s\n", unregistered));
      Toast.makeText(context, "Unregistered: " + unregistered, Toast.LENGTH_LONG).show();
    } // else if
    else if (registration_id != null) {
      Log.d(TAG, String.format("Got regId: %s", registration_id));

      // Store registration ID for future use
      ((RalnonexApplication)context.getApplicationContext()).setC2DMRegId(registration_id);
      // Mark the application as registered
      ((RalnonexApplication)context.getApplicationContext()).setC2dmRegistered(true);
      // Signal to the application it's now registered
      Intent intentBroadcast = new Intent("com.ralnonex.c2dm_message_received");
      // This call replaces the action given to the constructor, so the intent is broadcast with
      // the action "registration".
      intentBroadcast.setAction("registration");
      context.sendBroadcast(intentBroadcast);
    } // else if
  } // handleRegistration()

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
      Log.d(TAG, "Received C2DM Registration Packet");
      handleRegistration(context, intent);
    }
    else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
      Log.d(TAG, "Received C2DM Data Packet");
      handleData(context, intent);
    }
  } // onReceive()
}
