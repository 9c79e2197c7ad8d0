/*
 * Forwards app analytics to FlurryAgent. onStartSession sets location reporting with coarse,
 * low-power criteria and HTTPS before opening the session, and onEndSession closes it. Most other
 * methods fill a String-to-String map of parameters and log one named event; some also echo the
 * name to the local Log, which prints only when its trace flags are set. Many event names are a
 * fixed prefix joined to a caller string with no separator, and a non-null reason string is added
 * as the "reason" parameter.
 */
package com.ralnonex.utils;

import android.content.Context;
import android.location.Criteria;

import com.flurry.android.FlurryAgent;
import com.ralnonex.R;
import com.ralnonex.Samplers.States.AudioRouteState;

import java.util.HashMap;
import java.util.Map;

public class RalnonexFlurry {

	private static final String TAG = RalnonexFlurry.class.getSimpleName();

	/**
	 * Echoes to the local Log first, then sends the raw name with no parameters.
	 */
	public static void logEvent(String event) {
		Log.d(TAG, event);
		FlurryAgent.logEvent(event);
	}

	/**
	 * Location and transport options are set first, then the session opens with the app key; pair
	 * each call with onEndSession on the same context.
	 */
	public static void onStartSession(Context context) {
		FlurryAgent.setReportLocation(true);
		Criteria c = new Criteria();
		c.setPowerRequirement(Criteria.POWER_LOW);
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		FlurryAgent.setLocationCriteria(c);
		FlurryAgent.setUseHttps(true);
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
	}

	public static void onEndSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

	/**
	 * Only the class's simple name is reported, so c must be non-null.
	 */
	public static void onError(String errorId, String message,
			Class<?> c) {
		FlurryAgent.onError(errorId, message, c.getSimpleName());
	}

	/**
	 * Picks one of two fixed event names from the flag; no parameters are sent.
	 */
	public static void logLocationWarningEventResult(boolean on) {
		if (on) {
			FlurryAgent.logEvent("location_warning_yes_hit");
		} else {
			FlurryAgent.logEvent("location_warning_no_hit");
		}
	}

	public static void logLogcationWarningEvent() {
		FlurryAgent.logEvent("location_warning");
	}

	public static void logStartCallEvent() {
		FlurryAgent.logEvent("start_call");
	}

	/**
	 * Counts are sent as decimal strings because event parameters are a String map.
	 */
	public static void logEndCallEvent(int numberOfSuggestions,
			int numberOfFeedback) {
		Map<String, String> args = new HashMap<String, String>();

		args.put("suggestion_count", Integer.toString(numberOfSuggestions));

		args.put("feedback_count", Integer.toString(numberOfFeedback));

		FlurryAgent.logEvent("end_call", args);
	}

	/**
	 * first_time is "true" only when savedAlertShowTime is exactly 1; 0 or 2 both give "false".
	 */
	public static void logInviteAlertDialogShowEvent(int savedAlertShowTime,
			String methodReference, String methodId) {
		Map<String, String> args = new HashMap<String, String>();
		String firstTime = "false";
		if (savedAlertShowTime == 1) {
			firstTime = "true";
		}

		args.put("first_time", firstTime);
		args.put("button_text", methodReference);
		args.put("assignment_method", methodId);
		Log.d(TAG, "invite_alert_dialog_shown");
		FlurryAgent.logEvent("invite_alert_dialog_shown", args);
	}

	/**
	 * hasBlurredImage is reported under the key via_ralnonex as "true" or "false".
	 */
	public static void logInviteAlertDialogButttonPressEvent(
			String methodReference, int selectedItemCount, String methodId,
			boolean hasBlurredImage) {
		Map<String, String> args = new HashMap<String, String>();

		args.put("button_text", methodReference);
		args.put("contacts_selected", Integer.toString(selectedItemCount));
		args.put("assignment_method", methodId);
		args.put("via_ralnonex", Boolean.toString(hasBlurredImage));
		Log.d(TAG, "invite_alert_dialog_pressed");
		FlurryAgent.logEvent("invite_alert_dialog_pressed", args);
	}

	/**
	 * Same parameters and first_time rule as the alert-dialog show event, under a different name.
	 */
	public static void logInviteFeedbackDialogShowEvent(int savedAlertShowTime,
			String methodReference, String methodId) {
		Map<String, String> args = new HashMap<String, String>();
		String firstTime = "false";
		if (savedAlertShowTime == 1) {
			firstTime = "true";
		}

		args.put("first_time", firstTime);
		args.put("button_text", methodReference);
		args.put("assignment_method", methodId);
		Log.d(TAG, "invite_feedback_dialog_shown");
		FlurryAgent.logEvent("invite_feedback_dialog_shown", args);
	}

	/**
	 * Same four parameters as the alert-dialog press event; via_ralnonex is "true" or "false".
	 */
	public static void logInviteFeedbackDialogButttonPressEvent(
			String methodReference, int selectedItemCount, String methodId,
			boolean hasBlurredImage) {
		Map<String, String> args = new HashMap<String, String>();

		args.put("button_text", methodReference);
		args.put("contacts_selected", Integer.toString(selectedItemCount));
		args.put("assignment_method", methodId);
		args.put("via_ralnonex", Boolean.toString(hasBlurredImage));
		Log.d(TAG, "invite_feedback_dialog_pressed");
		FlurryAgent.logEvent("invite_feedback_dialog_pressed", args);
	}

	/**
	 * Sends only first_time, set by the same exactly-1 rule.
	 */
	public static void logPostAlertDialogShowEvent(int savedAlertShowTime) {
		Map<String, String> args = new HashMap<String, String>();
		String firstTime = "false";
		if (savedAlertShowTime == 1) {
			firstTime = "true";
		}

		args.put("first_time", firstTime);
		Log.d(TAG, "post_alert_dialog_shown");
		FlurryAgent.logEvent("post_alert_dialog_shown", args);
	}

	public static void logPostAlertDialogButttonPressEvent() {
		Log.d(TAG, "post_alert_dialog_pressed");
		FlurryAgent.logEvent("post_alert_dialog_pressed");
	}

	public static void logPostFacebookDialogAlertSucceedEvent() {
		Log.d(TAG, "post_alert_facebook_dialog_pressed");
		FlurryAgent.logEvent("post_alert_facebook_dialog_pressed");
	}

	public static void logPostAlertSent() {
		Log.d(TAG, "post_alert_sent");
		FlurryAgent.logEvent("post_alert_sent");
	}

	public static void logPostFeedbackDialogShowEvent(int savedAlertShowTime) {
		Map<String, String> args = new HashMap<String, String>();
		String firstTime = "false";
		if (savedAlertShowTime == 1) {
			firstTime = "true";
		}

		args.put("first_time", firstTime);
		Log.d(TAG, "post_feedback_dialog_shown");
		FlurryAgent.logEvent("post_feedback_dialog_shown", args);
	}

	/**
	 * feedbackType is matched against string resource ids; feedback_orientation gives
	 * "orientation" and any unmatched id gives "other". audioRoute must be non-null because its
	 * toString is sent.
	 */
	public static void logFeedbackEvent(int feedbackType,
			AudioRouteState.AudioRoute audioRoute) {

		Map<String, String> args = new HashMap<String, String>();

		switch (feedbackType) {
		case R.string.feedback_peripheral_1:
			args.put("feedback_type", "audio_route");
			break;
		case R.string.feedback_distant_from_body_1:
			args.put("feedback_type", "body_proximity");
			break;
		case R.string.feedback_orientation:
			args.put("feedback_type", "orientation");
			break;
		case R.string.feedback_reduce_speed:
			args.put("feedback_type", "reduce_speed");
			break;
		case R.string.feedback_change_location:
			args.put("feedback_type", "change_location");
			break;
		default:
			args.put("feedback_type", "other");
			break;
		}

		args.put("audio_route", audioRoute.toString());

		FlurryAgent.logEvent("feedback", args);
	}

	/**
	 * suggestionType is matched against string resource ids with "other" as fallback.
	 * not_launch_reason is added only when launched is false, so rememberededLocation has no
	 * effect on launched suggestions.
	 */
	public static void logSuggestionEvent(int suggestionType,
			int alertId, boolean outgoingCall, boolean preCallSuggestion,
			boolean launched, boolean rememberededLocation) {

		Map<String, String> args = new HashMap<String, String>();

		switch (suggestionType) {
		case R.string.suggestion_peripheral:
			args.put("suggestion_type", "peripheral");
			break;
		case R.string.suggestion_while_traveling:
			args.put("suggestion_type", "talk_while_traveling");
			break;
		case R.string.suggestion_buddy_proximity:
			args.put("suggestion_type", "body_proximity");
			break;
		case R.string.suggestion_change_location:
			args.put("suggestion_type", "change_location");
			break;
		default:
			args.put("suggestion_type", "other");
			break;
		}

		if (outgoingCall) {
			args.put("call_type", "outgoing");
		} else {
			args.put("call_type", "incoming");
		}

		if (preCallSuggestion) {
			args.put("suggestion_stage", "precall");
		} else {
			args.put("suggestion_stage", "incall");
		}

		if (launched) {
			args.put("launched", "yes");
		} else {
			args.put("launched", "no");
			if (rememberededLocation) {
				args.put("not_launch_reason", "remembered_location");
			} else {
				args.put("not_launch_reason", "duplicated_suggestion");
			}
		}

		FlurryAgent.logEvent("suggestion", args);
	}

	public static void logPostFacebookDialogFeeedbackSucceedEvent() {
		Log.d(TAG, "post_feedback_facebook_dialog_pressed");
		FlurryAgent.logEvent("post_feedback_facebook_dialog_pressed");
	}

	public static void logPostFeedbackSent() {
		Log.d(TAG, "post_feedback_sent");
		FlurryAgent.logEvent("post_feedback_sent");
	}

	public static void logPostFeedbackDialogButttonPressEvent() {
		Log.d(TAG, "post_feedback_dialog_pressed");
		FlurryAgent.logEvent("post_feedback_dialog_pressed");
	}

	/**
	 * eventPrefix is appended to the end of the fixed name with no separator, so "X" yields
	 * settings_activity_logoutX. A null eventSuffix sends no parameters.
	 */
	public static void logLogoutEvent(String eventPrefix,
			String eventSuffix) {
		if (eventSuffix == null) {
			FlurryAgent.logEvent("settings_activity_logout"
					+ eventPrefix);
		} else {
			Map<String, String> args = new HashMap<String, String>();
			args.put("reason", eventSuffix);
			FlurryAgent.logEvent("settings_activity_logout"
					+ eventPrefix, args);
		}
	}

	/**
	 * Same pattern as logout: eventPrefix follows "settings_activity" directly and a non-null
	 * eventSuffix becomes the reason.
	 */
	public static void logUpdateServerTaskEvent(String eventPrefix,
			String eventSuffix) {
		if (eventSuffix == null) {
			FlurryAgent.logEvent("settings_activity"
					+ eventPrefix);
		} else {
			Map<String, String> args = new HashMap<String, String>();
			args.put("reason", eventSuffix);
			FlurryAgent.logEvent("settings_activity"
					+ eventPrefix, args);
		}
	}

	/**
	 * Here the fixed name ends in an underscore, so "ok" yields main_activity_download_stats_ok.
	 */
	public static void logDownloadStatsTaskEvent(String eventPrefix,
			String eventSuffix) {
		if (eventSuffix == null) {
			FlurryAgent.logEvent("main_activity_download_stats_"
					+ eventPrefix);
		} else {
			Map<String, String> args = new HashMap<String, String>();
			args.put("reason", eventSuffix);
			FlurryAgent.logEvent("main_activity_download_stats_"
					+ eventPrefix, args);
		}
	}

	/**
	 * Same null-suffix rule; eventPrefix follows main_activity_accept_reject_task_.
	 */
	public static void logAcceptRejectTaskEvent(String eventPrefix,
			String eventSuffix) {
		if (eventSuffix == null) {
			FlurryAgent.logEvent("main_activity_accept_reject_task_"
					+ eventPrefix);
		} else {
			Map<String, String> args = new HashMap<String, String>();
			args.put("reason", eventSuffix);
			FlurryAgent.logEvent("main_activity_accept_reject_task_"
					+ eventPrefix, args);
		}
	}

	/**
	 * Same null-suffix rule; eventPrefix follows invite_activity_invite_existing_user_.
	 */
	public static void logInviteExistingUsersEvent(String eventPrefix,
			String eventSuffix) {
		if (eventSuffix == null) {
			FlurryAgent.logEvent("invite_activity_invite_existing_user_"
					+ eventPrefix);
		} else {
			Map<String, String> args = new HashMap<String, String>();
			args.put("reason", eventSuffix);
			FlurryAgent.logEvent("invite_activity_invite_existing_user_"
					+ eventPrefix, args);
		}
	}

	/**
	 * This fixed name has no trailing underscore, so eventPrefix is joined directly to it.
	 */
	public static void logFindingExistingUsersEvent(String eventPrefix,
			String eventSuffix) {
		if (eventSuffix == null) {
			FlurryAgent.logEvent("invite_activity_finding_existing_users"
					+ eventPrefix);
		} else {
			Map<String, String> args = new HashMap<String, String>();
			args.put("reason", eventSuffix);
			FlurryAgent.logEvent("invite_activity_finding_existing_users"
					+ eventPrefix, args);
		}
	}

	/**
	 * Same null-suffix rule; eventPrefix follows sign_in_activity_.
	 */
	public static void logSignInActivityEvent(String eventPrefix,
			String eventSuffix) {
		if (eventSuffix == null) {
			FlurryAgent.logEvent("sign_in_activity_" + eventPrefix);
		} else {
			Map<String, String> args = new HashMap<String, String>();
			args.put("reason", eventSuffix);
			FlurryAgent.logEvent("sign_in_activity_" + eventPrefix, args);
		}
	}

	/**
	 * Same null-suffix rule; eventPrefix follows sign_up_activity_.
	 */
	public static void logSignUpActivityEvent(String eventPrefix,
			String eventSuffix) {
		if (eventSuffix == null) {
			FlurryAgent.logEvent("sign_up_activity_" + eventPrefix);
		} else {
			Map<String, String> args = new HashMap<String, String>();
			args.put("reason", eventSuffix);
			FlurryAgent.logEvent("sign_up_activity_" + eventPrefix, args);
		}
	}

	/**
	 * Sends main_activity_ joined to the suffix, with no parameters.
	 */
	public static void logMainActivityEvent(String eventSuffix) {
		FlurryAgent.logEvent("main_activity_" + eventSuffix);
	}

	public static void logLoginActivityEvent(String eventSuffix) {
		FlurryAgent.logEvent("login_activity_" + eventSuffix);
	}

	public static void logSettingActivityEvent(String eventSuffix) {
		FlurryAgent.logEvent("settings_activity_" + eventSuffix);
	}

	public static void logInviteActivityEvent(String eventSuffix) {
		FlurryAgent.logEvent("invite_activity_" + eventSuffix);
	}

	public static void logRetroPhoneProductActivityEvent(String eventSuffix) {
		FlurryAgent.logEvent("retro_phone_product_activity_" + eventSuffix);
	}

	/**
	 * Only the subscribe flag becomes a parameter, as "on" or "off".
	 */
	public static void logSubscribeOptChangeEvent(String server_uuid,
			boolean subscribe, String growth_bucket) {
		Map<String, String> args = new HashMap<String, String>();

		if (subscribe) {
			args.put("subscribe_weekly_report", "on");
		} else {
			args.put("subscribe_weekly_report", "off");
		}

		FlurryAgent.logEvent("settings_activity_subscribe_option_change_", args);
	}

	/**
	 * The enum's toString is the value, so enabledAudioRoute must be non-null.
	 */
	public static void logAudioRouteChangeEvent(AudioRouteState.AudioRoute enabledAudioRoute) {
		Map<String, String> args = new HashMap<String, String>();

		args.put("audio_route_type", enabledAudioRoute.toString());
		FlurryAgent.logEvent("audio_route_changed", args);
	}
	
	/**
	 * Maps 8 to none, 2 to sound and 4 to vibrate; every other value, such as 6, is sent as
	 * sound_vibrate.
	 */
	public static void logAlertTypeChangeEvent(int alertType) {
		Map<String, String> args = new HashMap<String, String>();
		if (alertType == 8) {
			args.put("alert_type", "none");
		} else if (alertType == 2) {
			args.put("alert_type", "sound");
		} else if (alertType == 4) {
			args.put("alert_type", "vibrate");
		} else {
			args.put("alert_type", "sound_vibrate");
		}
		FlurryAgent.logEvent("settings_activity_alert_type_changed", args);
	}

	public static void logPreCallAlertOptChangeEvent(boolean on) {
		Map<String, String> args = new HashMap<String, String>();

		if (on) {
			args.put("pre_call_alert_type", "on");
		} else {
			args.put("pre_call_alert_type", "off");
		}

		FlurryAgent.logEvent("settings_activity_pre_call_alert_type_changed", args);
	}

	/**
	 * Counts become strings by joining with an empty String.
	 */
	public static void logSignUpButtonPressedEvent(String missingFields,
			int emptyFieldCount, String selectedDay) {
		Map<String, String> args = new HashMap<String, String>();

		args.put("missing_fields_count", emptyFieldCount + "");
		args.put("missing_fields", missingFields);
		args.put("remark", selectedDay);

		FlurryAgent.logEvent("sign_up_activity_sign_up_button_pressed", args);
	}

	public static void logBuyNowButtonPressedEvent(
			int missingAddressFieldCount, String missingAddressFields,
			int invalidAddressFieldCount, String invalidAddressFields) {
		Map<String, String> args = new HashMap<String, String>();

		args.put("missing_fields_count", missingAddressFieldCount + "");
		args.put("missing_fields", missingAddressFields);
		args.put("error_fields_count", invalidAddressFieldCount + "");
		args.put("error_fields", invalidAddressFields);

		FlurryAgent.logEvent("billing_info_activity_buy_now_button_pressed", args);
	}

	/**
	 * fbNotSelected serves both as the parameter key holding taskIndex and as the tail of the
	 * event name; reason is added only when eventSuffix is non-null.
	 */
	public static void logInviteTaskEvent(String fbNotSelected,
			int taskIndex, String eventSuffix) {
		Map<String, String> args = new HashMap<String, String>();

		args.put(fbNotSelected, taskIndex + "");
		if (eventSuffix != null) {
			args.put("reason", eventSuffix);
		}

		FlurryAgent.logEvent("invite_activity_" + fbNotSelected, args);
	}

	/**
	 * prefix sits inside the event name, so "sms" yields invite_sms_server_invitation_sent; suffix
	 * is sent as remark.
	 */
	public static void logInviteServerInvitationSent(String methodReference,
			int selectedItemCount, String methodId, String prefix,
			String suffix) {
		Map<String, String> args = new HashMap<String, String>();

		args.put("button_text", methodReference);
		args.put("contacts_selected", Integer.toString(selectedItemCount));
		args.put("assignment_method", methodId);
		args.put("remark", suffix);
		Log.d(TAG, "invite_" + prefix + "_server_invitation_sent");
		FlurryAgent.logEvent("invite_" + prefix + "_server_invitation_sent", args);
	}

	/**
	 * Adds the result to the caller's map in place, then logs every outcome under the single event
	 * precall_suggestion.
	 */
	private static void logPrecallSuggestionResult(String eventSuffix,
			Map<String, String> args) {
		args.put("result", eventSuffix);
		FlurryAgent.logEvent("precall_suggestion", args);
	}

	/**
	 * The timer key depends on direction: outgoing calls send timePassed as timer_remaining,
	 * incoming ones as timer_elapsed.
	 */
	public static void logPrecallSuggestionTalkOn(boolean outgoingCall,
			int timePassed) {
		Map<String, String> args = new HashMap<String, String>();

		if (outgoingCall) {
			args.put("call_direction", "outgoing");
			args.put("timer_remaining", Integer.toString(timePassed));
		} else {
			args.put("call_direction", "incoming");
			args.put("timer_elapsed", Integer.toString(timePassed));
		}

		logPrecallSuggestionResult("talk_on", args);
	}

	/**
	 * Unlike the talk-on case, timePassed is always sent as timer_remaining for both directions.
	 */
	public static void logPrecallSuggestionCancelCall(boolean outgoingCall,
			int timePassed) {
		Map<String, String> args = new HashMap<String, String>();

		if (outgoingCall) {
			args.put("call_direction", "outgoing");
		} else {
			args.put("call_direction", "incoming");
		}

		args.put("timer_remaining", Integer.toString(timePassed));

		logPrecallSuggestionResult("cancel_call", args);
	}

	/**
	 * secondsPassed is sent as timer_remaining whatever the direction.
	 */
	public static void logPrecallSuggestionActionTaken(boolean outgoingCall,
			int secondsPassed) {
		Map<String, String> args = new HashMap<String, String>();

		if (outgoingCall) {
			args.put("call_direction", "outgoing");
		} else {
			args.put("call_direction", "incoming");
		}

		args.put("timer_remaining", Integer.toString(secondsPassed));

		logPrecallSuggestionResult("action_taken", args);
	}

	/**
	 * Sends only the direction and the "timeout" result, with no timer value.
	 */
	public static void logPrecallSuggestionTimeout(boolean outgoingCall) {
		Map<String, String> args = new HashMap<String, String>();

		if (outgoingCall) {
			args.put("call_direction", "outgoing");
		} else {
			args.put("call_direction", "incoming");
		}

		logPrecallSuggestionResult("timeout", args);
	}

}
