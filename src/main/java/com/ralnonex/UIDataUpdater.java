/*
 * Refreshes the main screen's statistics UI and wires its buttons. It draws the user's talk-time
 * circles and exposure bars, fills the family and friends lists, and returns the pixel heights
 * those sections need so the caller can size its pager. Family and friends contacts sit in static
 * lists whose lengths come from static load counters. fetchFamilyListStats and
 * fetchFriendsListStats fill those lists and updateFriendsFamilyListView reads them, so the fetch
 * calls should run before the list views are built. Invite buttons go to the invite screen when
 * isUserLoggedIn holds, otherwise to login; share buttons open either a mail chooser or a
 * share-option dialog, depending on the default locale.
 */
package com.ralnonex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonex.Engage.FacebookActivity;
import com.ralnonex.Engage.FriendsFamilyListAdapter;
import com.ralnonex.Engage.ShareItemArrayAdapter;
import com.ralnonex.Settings.SettingsActivity;
import com.ralnonex.invite.InviteFriendFamilyActivity;
import com.ralnonex.invite.RalnonexContact;
import com.ralnonex.login.RalnonexLoginActivity;
import com.ralnonex.ui.RalnonexAvatar.Mood;
import com.ralnonex.ui.RalnonexBubbleView;
import com.ralnonex.ui.RalnonexCircleView;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every member is static, so all callers share the contact lists and load counters below for the
 * life of the process.
 */
public class UIDataUpdater {

	private static String TAG = UIDataUpdater.class.getSimpleName();

	/**
	 * Fraction of the display width a full exposure bar may take; updateExposureView multiplies it
	 * by the screen width to get MAXWIDTH, e.g. 0.3 × 1080 = 324 px.
	 */
	private static float EXPOSURE_BAR_WEIGHT = 0.3f;

	/**
	 * Contacts shown in the family list. The list is replaced, not appended to, each time
	 * getFamilyStatistics is called with familyToLoad, and updateFriendsFamilyListView hands it
	 * directly to the list adapter.
	 */
	private static ArrayList<RalnonexContact> familyList = new ArrayList<RalnonexContact>();
	private static ArrayList<RalnonexContact> friendList = new ArrayList<RalnonexContact>();

	/**
	 * Number of entries requested for each list. Each starts at ten and only grows, by the
	 * remaining count, when its show-more button is clicked, so a larger count survives later
	 * rebuilds of the screen.
	 */
	private static int familyToLoad = 10;
	private static int friendsToLoad = 10;

	public static final int LIST_VIEW_LOADING_SIZE = 10;
	public static final int HEIGHT_ME = 355;
	/**
	 * Empty-case heights are in dp; getEmptyViewHeight scales them to pixels by densityDpi/160 and
	 * uses the larger value on tall screens.
	 */
	public static final int HEIGHT_FAMILY_FRIENDS_EMPTY_CASE = 288;
	public static final int HEIGHT_FAMILY_FRIENDS_EMPTY_CASE_XHDPI = 348;
	public static final int HEIGHT_FAMILY_FRIENDS_REQUEST = 138;
	public static final int HEIGHT_INVITE_MORE_BTN = 48;
	/**
	 * Show-more button height in dp; it is converted to pixels and added to a list section's
	 * height only while that button is visible.
	 */
	public static final int HEIGHT_SHOW_10_MORE_BTN = 48;

	/**
	 * Maps talkTime's share of totalTalkTime to a sweep angle for the circle views. For example,
	 * 15 of 60 minutes gives 15 × 360 / 60 = 90.0, which rounds to 90. A nonzero share under one
	 * degree, such as 1 of 500 (0.72), is raised to 1 so a small slice still shows, and results
	 * above 360 are capped. A zero total makes the float division infinite for positive talk time,
	 * which rounds to Integer.MAX_VALUE and is then capped to 360; 0 of 0 is NaN, which rounds to
	 * 0.
	 */
	static int convertTalkTimetoDegree(int talkTime, int totalTalkTime) {
		float degree = 0;
		int degree2 = 0;

		degree = (float) (talkTime * 360) / (totalTalkTime);
		degree2 = Math.round(degree);

		if ((degree > 0) && (degree < 1)) {
			degree2 = 1;
		}
		if (degree2 > 360) {
			degree2 = 360;
		}
		return degree2;
	}

	/**
	 * Replaces familyList with what getFamilyStatistics returns for the current familyToLoad; the
	 * family adapter built later reads familyList directly.
	 */
	public static void fetchFamilyListStats(RalnonexApplication app) {
		familyList = app.getFamilyStatistics(familyToLoad);
	}

	/**
	 * Friends counterpart of fetchFamilyListStats, driven by friendsToLoad.
	 */
	public static void fetchFriendsListStats(RalnonexApplication app) {
		friendList = app.getFriendsStatistics(friendsToLoad);
	}

	/**
	 * Picks the tooltip text for a mood. Null or any mood other than NEUTRAL, HAPPY or SAD falls
	 * back to the empty-state tooltip.
	 */
	private static int getAvatarBubbleTextResId(Mood mood) {
		int resId = R.string.tooltip_avatar_empty;
		if (mood == Mood.NEUTRAL) {
			resId = R.string.tooltip_avatar_neutral;
		} else if (mood == Mood.HAPPY) {
			resId = R.string.tooltip_avatar_happy;
		} else if (mood == Mood.SAD) {
			resId = R.string.tooltip_avatar_sad;
		}
		return resId;
	}

	/**
	 * Picks the avatar drawable by gender flag and mood. Null or any other mood falls back to the
	 * "good" image; updateExposureView relies on this when it passes null for a user with no talk
	 * time.
	 */
	private static int getAvatarMe(Mood mood, boolean isShe) {
		int resId = 0;
		if (isShe) {
			if (mood == Mood.NEUTRAL) {
				resId = R.drawable.avatar_her_good;
			} else if (mood == Mood.HAPPY) {
				resId = R.drawable.avatar_her_happy;
			} else if (mood == Mood.SAD) {
				resId = R.drawable.avatar_her_sad;
			} else {
				resId = R.drawable.avatar_her_good;
			}
		} else {
			if (mood == Mood.NEUTRAL) {
				resId = R.drawable.avatar_him_good;
			} else if (mood == Mood.HAPPY) {
				resId = R.drawable.avatar_him_happy;
			} else if (mood == Mood.SAD) {
				resId = R.drawable.avatar_him_sad;
			} else {
				resId = R.drawable.avatar_him_good;
			}
		}
		return resId;
	}

	/**
	 * Returns the pixel height of an empty family or friends section. If the default display is at
	 * least 1100 px tall, the 348 dp value is used, otherwise 288 dp. For example, 288 dp on a 240
	 * dpi screen is 288 × 1.5 = 432 px, and the int cast truncates any fraction.
	 */
	public static int getEmptyViewHeight(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int h = display.getHeight();
		Log.i(TAG, "screen height: " + h);
		if (h >= 1100) {
			float px = HEIGHT_FAMILY_FRIENDS_EMPTY_CASE_XHDPI
					* (metrics.densityDpi / 160f);
			return (int) px;
		}
		float px = HEIGHT_FAMILY_FRIENDS_EMPTY_CASE
				* (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Fixed pixel height of the family header while it shows saved talk time, chosen by exact
	 * density. 160, 240 and 320 dpi give 145, 215 and 323 px; any other density, such as 480, gets
	 * the 160 dpi value of 145.
	 */
	public static int getFamilyTopHeight(Activity activity) {
		int height = 0;

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		switch (metrics.densityDpi) {
		case 160:
			height = 145;
			break;
		case 240:
			height = 215;
			break;
		case 320:
			height = 323;
			break;
		default:
			height = 145;
			break;
		}

		return height;
	}

	/**
	 * type is passed through as the "type" extra so the invite or login screen knows which list
	 * the request came from.
	 */
	public static void inviteFamilyFriendButtonPressed(Activity activity,
			RalnonexApplication app, String type) {
		if (isUserLoggedIn(app)) {
			startInviteActivity(activity, type);
		} else {
			startLoginAvtivity(activity, type);
		}
	}

	/**
	 * Returns true when every contact in the chosen list has contactState 2, and also for an empty
	 * list, because the loop then finds nothing to reject. Any type other than "type_family"
	 * checks friendList.
	 */
	private static boolean isFriendsFamilyListAllPending(String type) {
		if (type.equals("type_family")) {
			for (RalnonexContact contact : familyList) {
				if (contact.contactState != 2) {
					return false;
				}
			}
		} else {
			for (RalnonexContact contact : friendList) {
				if (contact.contactState != 2) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Each method check requires the matching last-login method, a non-null user id and a
	 * non-blank token.
	 */
	public static boolean isUserLoggedIn(RalnonexApplication app) {
		if (isUserLoggedInWithFacebook(app) || isUserLoggedInWithEmail(app)) {
			return true;
		}
		return false;
	}

	public static boolean isUserLoggedInWithEmail(RalnonexApplication app) {
		// Email login also needs a non-blank password. getUserPassword is trimmed without a null
		// test, so it must return a non-null string.
		if ((app.getUserLastLoginMethod() == 2)
				&& (app.getUserId_2() != null)
				&& (app.getUserPassword().trim().length() > 0)
				&& (app.getRalnonexToken() != null)
				&& (app.getRalnonexToken().trim().length() > 0)) {
			Log.i(TAG, "user logged in with email");
			return true;
		}
		return false;
	}

	public static boolean isUserLoggedInWithFacebook(RalnonexApplication app) {
		// Facebook login also needs a non-blank photo URL. getUserPhotoUrl is trimmed without a
		// null test, so it must return a non-null string.
		if ((app.getUserLastLoginMethod() == 1)
				&& (app.getUserId_2() != null)
				&& (app.getUserPhotoUrl().trim().length() > 0)
				&& (app.getRalnonexToken() != null)
				&& (app.getRalnonexToken().trim().length() > 0)) {
			Log.i(TAG, "user logged in with facebook");
			return true;
		}
		return false;
	}

	/**
	 * Attaches the family invite action to both the regular and the empty-state button. Either
	 * view may be absent from the current layout, so each one is wired only if found.
	 */
	public static void setInviteFamilyButton(final MainActivity activity,
			final RalnonexApplication app) {
		TextView textview = (TextView) activity
				.findViewById(R.id.invite_more_family);
		TextView textview2 = (TextView) activity
				.findViewById(R.id.invite_more_family_empty_case);
		if (textview != null) {
			textview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					inviteFamilyFriendButtonPressed(activity, app,
							"type_family");
				}
			});
		}
		if (textview2 != null) {
			textview2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					inviteFamilyFriendButtonPressed(activity, app,
							"type_family");
				}
			});
		}
	}

	/**
	 * Friends counterpart of setInviteFamilyButton, passing "type_friends".
	 */
	public static void setInviteFriendsButton(final MainActivity activity,
			final RalnonexApplication app) {
		TextView textview = (TextView) activity
				.findViewById(R.id.invite_more_friends);
		TextView textview2 = (TextView) activity
				.findViewById(R.id.invite_more_friends_empty_case);
		if (textview != null) {
			textview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					inviteFamilyFriendButtonPressed(activity, app,
							"type_friends");
				}
			});
		}
		if (textview2 != null) {
			textview2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					inviteFamilyFriendButtonPressed(activity, app,
							"type_friends");
				}
			});
		}
	}

	/**
	 * Wires the action bar's share and overflow buttons. Only when the default locale equals
	 * Locale.CHINA does share go straight to a plain-text send chooser. Any other locale,
	 * including other Chinese variants, opens the dialog from updateShareButton. The overflow
	 * button opens SettingsActivity in either case.
	 */
	public static void setupActionBar(final Activity activity) {
		if (Locale.getDefault().equals(Locale.CHINA)) {
			ImageView ba = (ImageView) activity.findViewById(R.id.button_share);
			ba.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					RalnonexFlurry.logMainActivityEvent("share_selected_cn");

					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					// The tell-a-friend body is a format pattern that receives the main invite
					// link as its argument.
					String emailText = String.format(activity.getResources()
							.getString(R.string.about_tell_a_friend_body), activity.getString(R.string.invite_link_email_main));
					emailIntent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							activity.getResources().getString(
									R.string.about_tell_a_friend_subject));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							emailText);
					activity.startActivity(Intent.createChooser(
							emailIntent,
							activity.getResources().getString(
									R.string.invite_friend_menu_title)));

				}
			});
		} else {
			activity.findViewById(R.id.button_share).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							RalnonexFlurry.logMainActivityEvent("share_selected");
							updateShareButton(activity);
						}
					});
		}
		activity.findViewById(R.id.button_overflow).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(activity,
								SettingsActivity.class);
						activity.startActivity(intent);
					}
				});

	}

	public static void startInviteActivity(Activity activity, String type) {
		Intent intent = new Intent(activity,
				InviteFriendFamilyActivity.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	/**
	 * Opens login with "from" set to 1. Any type other than "type_family" is sent as
	 * "type_friends". overridePendingTransition must follow startActivity to apply the slide-up
	 * animation to this transition.
	 */
	public static void startLoginAvtivity(Activity activity, String type) {
		Intent intent = new Intent(activity, RalnonexLoginActivity.class);
		intent.putExtra("from", 1);
		if (type.equals("type_family")) {
			intent.putExtra("type",
					"type_family");
		} else {
			intent.putExtra("type",
					"type_friends");
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_up, 0);
	}

	/**
	 * Makes both the avatar image and its bubble toggle the bubble's visibility. The disappear
	 * event is logged before the visibility test, so a click that shows the bubble logs both
	 * events. The listener reads avatarBubble without a null test, so the bubble view must exist
	 * for clicks to work.
	 */
	public static void updateAvatarView(final Activity activity,
			RalnonexApplication app) throws Exception {
		final ImageView avatarBubble = (ImageView) activity
				.findViewById(R.id.imageview_me_bubble);
		ImageView avatarImg = (ImageView) activity
				.findViewById(R.id.imageview_avatar_me);
		OnClickListener ocl = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RalnonexFlurry.logMainActivityEvent("avatar_bubble_disappear");
				if (avatarBubble.getVisibility() == View.VISIBLE) {
					avatarBubble.setVisibility(View.INVISIBLE);
				} else {
					RalnonexFlurry.logMainActivityEvent("avatar_bubble_appear");
					avatarBubble.setVisibility(View.VISIBLE);
				}
			}
		};
		if (avatarImg != null) {
			avatarImg.setOnClickListener(ocl);
		}
		if (avatarBubble != null) {
			avatarBubble.setOnClickListener(ocl);
		}
	}

	/**
	 * Sizes the exposure bars for everybody and for the user, and sets the avatar image and
	 * tooltip to match the user's mood. A bar's width is its exposure divided by getThreshold,
	 * times MAXWIDTH. Nothing happens when db1 is null.
	 */
	public static void updateExposureView(Activity activity,
			RalnonexApplication app, SQLiteDatabase db1) throws Exception {
		if (db1 != null) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			// For example, a 720 px wide display gives round(0.3 × 720) = 216 px as the full-scale
			// bar width.
			int MAXWIDTH = Math.round(EXPOSURE_BAR_WEIGHT
					* display.getWidth());
			Log.d(TAG, "max width is " + MAXWIDTH);

			float catMaxValueMW = app.getThreshold();

			// /////////////everybody///////////////////
			float everybodyExposure = app.getEveryoneExposure();
			ImageView img_everybodyRadiation = (ImageView) activity
					.findViewById(R.id.imageview_everybody_radiation);
			// Exposures at or below 0.0001 count as none and hide the bar and its end caps. This
			// width is not clamped: with MAXWIDTH 216, 0.5 × threshold gives 108 px and 1.5 ×
			// threshold gives 324 px.
			if (everybodyExposure > 0.0001 && img_everybodyRadiation != null) {
				img_everybodyRadiation
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (everybodyExposure / catMaxValueMW * MAXWIDTH),
								LinearLayout.LayoutParams.WRAP_CONTENT));
				activity.findViewById(R.id.imageview_everybody_radiation)
						.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.imageview_everybody_radiation_left)
						.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.imageview_everybody_radiation_right)
						.setVisibility(View.VISIBLE);
			} else if (img_everybodyRadiation != null) {
				Log.d(TAG, "hide everybody bar");
				img_everybodyRadiation.setVisibility(View.INVISIBLE);
				activity.findViewById(R.id.imageview_everybody_radiation_left)
						.setVisibility(View.INVISIBLE);
				activity.findViewById(R.id.imageview_everybody_radiation_right)
						.setVisibility(View.INVISIBLE);
			}

			// //////////////////me/////////////////////
			ImageView img_myRadiation = (ImageView) activity
					.findViewById(R.id.imageview_my_radiation);
			// In double arithmetic a zero myStats[0] yields infinity, or NaN when both values are
			// zero, instead of throwing. NaN only occurs in the branch below that ignores the
			// ratio, and the Math.min clamps infinity to a full bar.
			int[] myStats = app.getMyStatistics(db1);
			double meExposure = (double) myStats[1] / (double) myStats[0];
			Log.d(TAG, "my exposure: " + myStats[1] + "," + myStats[0]);
			RalnonexBubbleView bubble = (RalnonexBubbleView) activity
					.findViewById(R.id.imageview_me_bubble);
			ImageView avatarImg = (ImageView) activity
					.findViewById(R.id.imageview_avatar_me);
			// A zero myStats[1] hides the bar. If myStats[0] is also zero, the avatar shows the
			// default image with the empty tooltip; otherwise it shows the happy image and
			// tooltip.
			if (myStats[1] == 0) {
				Log.d(TAG, "hide me bar");
				if (myStats[0] == 0) {
					avatarImg.setImageResource(getAvatarMe(null,
							app.isGenderShe()));
					bubble.setTextResource(R.string.tooltip_avatar_empty);
				} else {
					avatarImg.setImageResource(getAvatarMe(Mood.HAPPY,
							app.isGenderShe()));
					bubble.setTextResource(R.string.tooltip_avatar_happy);
				}
				activity.findViewById(R.id.imageview_my_radiation)
						.setVisibility(View.INVISIBLE);
				activity.findViewById(R.id.imageview_my_radiation_left)
						.setVisibility(View.INVISIBLE);
				activity.findViewById(R.id.imageview_my_radiation_right)
						.setVisibility(View.INVISIBLE);
			} else {
				// Mood comes from the app's getMoodLevel for the ratio and drives both the avatar
				// image and the tooltip text.
				Mood mood = app.getMoodLevel(meExposure);
				avatarImg.setImageResource(getAvatarMe(mood,
						app.isGenderShe()));
				bubble.setTextResource(getAvatarBubbleTextResId(mood));
				activity.findViewById(R.id.imageview_my_radiation)
						.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.imageview_my_radiation_left)
						.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.imageview_my_radiation_right)
						.setVisibility(View.VISIBLE);
				// The weight is clamped to 1 so the bar is at most MAXWIDTH. For example, 0.8 ×
				// threshold on a 216 px maximum gives (int) 172.8 = 172 px.
				double weight = Math.min(meExposure / catMaxValueMW, 1);
				Log.d(TAG, "me width is" + (int) (MAXWIDTH * weight));
				img_myRadiation.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (MAXWIDTH * weight),
						LinearLayout.LayoutParams.WRAP_CONTENT));

			}
		}
	}

	/**
	 * Fills the family header and returns its height in pixels. It returns -1 when view is null,
	 * or when a needed child view is missing, through the caught NullPointerException. With
	 * positive saved time, the saved-time row and divider are shown and the height comes from
	 * getFamilyTopHeight. Otherwise they are set to GONE, and the short dimension and friends
	 * background are used.
	 */
	public static int updateFamilyGeneralView(View view,
			RalnonexApplication app, Activity activity) {
		if (view == null) {
			Log.i(TAG, "view is null when updating family general view");
			return -1;
		}
		try {
			TextView general = (TextView) view
					.findViewById(R.id.family_general_stats_data);
			general.setText(Integer.toString(app
					.getTotalTalkTime("type_family")));
			int friendsTotalTime = app
					.getTotalSavingTime("type_family");

			View view_main = view
					.findViewById(R.id.family_divider_general_info);
			RelativeLayout rel_main = (RelativeLayout) view
					.findViewById(R.id.family_general_info_container);
			LinearLayout talkTimeSaved = (LinearLayout) view
					.findViewById(R.id.family_talk_time_saved_container);
			LinearLayout.LayoutParams param_main = (LinearLayout.LayoutParams) rel_main
					.getLayoutParams();

			if (friendsTotalTime > 0) {
				TextView talkTimeTextView = (TextView) view
						.findViewById(R.id.family_talk_time_saved_data);
				talkTimeTextView.setText(Integer.toString(friendsTotalTime));
				// Exactly one saved minute switches the unit label to the singular string; nothing
				// here switches it back for other values.
				if (friendsTotalTime == 1) {
					TextView minutesTextview = (TextView) view
							.findViewById(R.id.family_talk_time_saved_text3);
					if (minutesTextview != null) {
						minutesTextview.setText(view.getResources().getString(
								R.string.minute));
					}
				}
				rel_main.setBackgroundDrawable(view.getResources().getDrawable(
						R.drawable.bg_family_top));
				view_main.setVisibility(View.VISIBLE);
				talkTimeSaved.setVisibility(View.VISIBLE);
				// The height is written into the existing layout params, and setLayoutParams then
				// requests a relayout with the new height.
				param_main.height = getFamilyTopHeight(activity);
				rel_main.setBackgroundResource(R.drawable.bg_family_top);
				rel_main.setLayoutParams(param_main);
			} else {
				view_main.setVisibility(View.GONE);
				talkTimeSaved.setVisibility(View.GONE);
				param_main.height = Math.round(view.getResources()
						.getDimension(R.dimen.general_stats_height_short));
				rel_main.setBackgroundResource(R.drawable.bg_friends_top);
				rel_main.setLayoutParams(param_main);
			}
			Log.i(TAG, "family general: " + param_main.height);
			return param_main.height;
		} catch (NullPointerException e) {
			return -1;
		}
	}

	/**
	 * Returns header height plus list height when the view exists, the app has any family
	 * statistics and both steps succeed. A -1 from either step, or no data, leaves the empty-state
	 * height. For example, a 215 px header plus a 600 px list gives 815 px.
	 */
	public static int updateFamilyStatisticsView(MainActivity activity,
			View view, RalnonexApplication app) {
		int familyHeight = UIDataUpdater.getEmptyViewHeight(activity);
		if (view != null
				&& app.getFamilyStatistics().size() > 0) {
			int tempHeight = UIDataUpdater.updateFamilyGeneralView(view, app,
					activity);
			if (tempHeight != -1) {
				int generalHeight = tempHeight + 0;
				tempHeight = updateFriendsFamilyListView(activity, view, app,
						"type_family");
				if (tempHeight != -1) {
					familyHeight = tempHeight + generalHeight;
					Log.i(TAG, "family height = " + familyHeight);
				}
			}
		}
		return familyHeight;
	}

	/**
	 * Binds the chosen static list to a new adapter and sizes the ListView to fit every adapter
	 * row, so the list does not scroll on its own. Returns the section's pixel height: title and
	 * invite button, the rows, and the show-more button when it is visible. Returns 0 for a null
	 * view and -1 when a needed view is missing.
	 */
	public static int updateFriendsFamilyListView(final MainActivity activity,
			final View view, final RalnonexApplication app, final String type) {

		if (view == null) {
			Log.i(TAG, "view is null when updating " + type + " list view");
			return 0;
		}

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		Boolean isListAllPending;

		// Starts as the invite-more height in dp. The title dimension is in pixels, so it is
		// divided back to dp before being added, and the sum is converted to pixels once below.
		int heightTitleAndInviteMore = 48;

		isListAllPending = isFriendsFamilyListAllPending(type);

		Log.i(TAG, "Is list all pending " + isListAllPending);

		if (isListAllPending) {
			if (view.findViewById(R.id.family_list_stats_title_container) != null) {
				view.findViewById(R.id.family_list_stats_title_container)
						.setVisibility(View.GONE);
			}
			if (view.findViewById(R.id.friends_list_stats_title_container) != null) {
				view.findViewById(R.id.friends_list_stats_title_container)
						.setVisibility(View.GONE);
			}
		} else {
			if (view.findViewById(R.id.family_list_stats_title_container) != null) {
				view.findViewById(R.id.family_list_stats_title_container)
						.setVisibility(View.VISIBLE);
			}
			if (view.findViewById(R.id.friends_list_stats_title_container) != null) {
				view.findViewById(R.id.friends_list_stats_title_container)
						.setVisibility(View.VISIBLE);
			}
			// The compound assignment truncates the float result into the int.
			heightTitleAndInviteMore += activity.getResources().getDimension(
					R.dimen.friends_family_list_title)
					/ (metrics.densityDpi / 160f);
		}
		// For example, at 240 dpi a 60 px title adds 60 / 1.5 = 40 dp, and (48 + 40) × 1.5 = 132
		// px.
		heightTitleAndInviteMore = Math.round(heightTitleAndInviteMore
				* (metrics.densityDpi / 160f));
		Log.i(TAG, "height title + invite more " + heightTitleAndInviteMore);

		FriendsFamilyListAdapter listAdapter;
		TextView show10More;
		ListView listView;
		int listSize;
		// set list adapter
		if (type.equals("type_family")) {
			Log.i(TAG, "family size : " + familyList.size());
			listView = (ListView) view
					.findViewById(R.id.family_list_view);
			show10More = (TextView) view
					.findViewById(R.id.family_textview_show_10_more);
			listAdapter = new FriendsFamilyListAdapter(
					activity.getBaseContext(), familyList);
			// listSize is the full count from the parameterless getFamilyStatistics. It is
			// compared with the adapter's loaded count to find how many rows are still unshown.
			listSize = app.getFamilyStatistics().size();
		} else {
			Log.i(TAG, "friends size : " + friendList.size());
			listView = (ListView) view
					.findViewById(R.id.friends_list_view);
			show10More = (TextView) view
					.findViewById(R.id.friends_textview_show_10_more);
			listAdapter = new FriendsFamilyListAdapter(
					activity.getBaseContext(), friendList);
			listSize = app.getFriendsStatistics().size();
		}

		try {
			listView.setAdapter(listAdapter);

			// Pixel height of one row. The list height is rows × this value, so 10 rows at 72 px
			// set the ListView to 720 px.
			int each = Math.round(activity.getResources().getDimension(
					R.dimen.ralnonex_individual_stats_item_height));

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = listAdapter.getCount() * each;

			listView.setLayoutParams(params);
			listView.invalidate();
			int height = params.height + heightTitleAndInviteMore;
			Log.i(TAG, "height of title + invite more + whole list " + height);

			// At most LIST_VIEW_LOADING_SIZE more rows are offered: 23 total with 10 loaded gives
			// min(13, 10) = 10, while 15 total gives 5.
			final int remaining = Math.min(listSize - listAdapter.getCount(),
					LIST_VIEW_LOADING_SIZE);

			// A null show10More in the else branch throws a NullPointerException, which the catch
			// below turns into -1.
			if (remaining > 0 && show10More != null) {
				show10More.setVisibility(View.VISIBLE);
				show10More.setText(String.format(
						activity.getString(R.string.show_10_more), remaining));
				final int showMoreInPixel = Math.round(HEIGHT_SHOW_10_MORE_BTN
						* (metrics.densityDpi / 160f));
				height += showMoreInPixel;
				Log.i(TAG, "height of title + invite more + whole list + show 10 more" +
						height);

				final FriendsFamilyListAdapter adapter = listAdapter;

				final ListView listView2 = listView;

				// The handler captures remaining, each and showMoreInPixel from this build. It
				// raises the load counter, refetches the static list and grows the pager by the
				// new rows. Once the counter reaches the total, the button will disappear, so its
				// height is subtracted. For example, 10 rows of 72 px with a 72 px button add 720
				// px if more remain, otherwise 648 px.
				show10More.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (type == "type_family") {
							familyToLoad += remaining;
							familyList = app
									.getFamilyStatistics(familyToLoad);
							if (familyToLoad < app.getFamilyStatistics()
									.size()) {
								MainActivity
										.increaseViewPagerHeight(remaining
												* each);
							} else {
								MainActivity
										.increaseViewPagerHeight(remaining
												* each - showMoreInPixel);
							}

						} else if (type == "type_friends") {
							friendsToLoad += remaining;
							friendList = app
									.getFriendsStatistics(friendsToLoad);
							if (friendsToLoad < app.getFriendsStatistics()
									.size()) {
								MainActivity
										.increaseViewPagerHeight(remaining
												* each);
							} else {
								MainActivity
										.increaseViewPagerHeight(remaining
												* each - showMoreInPixel);
							}
						}
						// The recursive call builds a fresh adapter over the reassigned static
						// list and recomputes the show-more label and visibility.
						adapter.notifyDataSetChanged();
						listView2.invalidate();
						UIDataUpdater.updateFriendsFamilyListView(activity,
								view, app, type);
					}
				});
			} else {
				show10More.setVisibility(View.GONE);
			}

			return height;
		} catch (NullPointerException e) {
			return -1;
		}

	}

	/**
	 * Shows the friends' average talk time and returns the short general-stats height in pixels,
	 * or -1 when the view or its text view is missing.
	 */
	public static int updateFriendsGeneralView(View view,
			RalnonexApplication app) {
		if (view == null) {
			Log.i(TAG, "view is null when updating friends general view");
			return -1;
		}

		TextView general = (TextView) view
				.findViewById(R.id.friends_general_stats_data);
		if (general != null) {
			general.setText(Integer.toString(app
					.getAverageTalkTime("type_friends")));
			return Math.round(view.getResources().getDimension(
					R.dimen.general_stats_height_short));
		} else {
			Log.e(TAG, "friends general stats data textview is null");
			return -1;
		}
	}

	/**
	 * Friends counterpart of updateFamilyStatisticsView, with the same fallback to the empty-state
	 * height.
	 */
	public static int updateFriendsStatisticsView(MainActivity activity,
			View view, RalnonexApplication app) {
		int friendsHeight = UIDataUpdater.getEmptyViewHeight(activity);
		if (view != null
				&& app.getFriendsStatistics().size() > 0) {
			int tempHeight = UIDataUpdater.updateFriendsGeneralView(view, app);
			if (tempHeight != -1) {
				int generalHeight = tempHeight + 0;
				tempHeight = updateFriendsFamilyListView(activity, view, app,
						"type_friends");
				if (tempHeight != -1) {
					friendsHeight = tempHeight + generalHeight;
					Log.i(TAG, "friends height = " + friendsHeight);
				}
			}
		}
		return friendsHeight;
	}

	/**
	 * stats must hold at least five entries: total, phone high, phone low, headset and speaker
	 * minutes. If any view after the total text view is missing, the NullPointerException is
	 * logged and the views after it stay unchanged.
	 */
	public static void updateMeStatisticsView(View mainView, int[] stats) {
		if (mainView != null) {
			try {
				String log = "";
				TextView totalTalkTime = (TextView) mainView
						.findViewById(R.id.textview_talk_time_total);
				if (totalTalkTime == null) {
					Log.i(TAG, "totalTalkTime is null");
				} else {
					totalTalkTime.setText(Integer.toString(stats[0]));
					Log.i(TAG, "totalTalkTime updated: " + stats[0]);

					log += "total=" + stats[0];

					// Totals of 0 or 1 switch the unit label to the singular literal; nothing here
					// restores the plural.
					if (stats[0] <= 1) {
						TextView totalMinutes = (TextView) mainView.findViewById(R.id.textview_minutes);
						totalMinutes.setText("minute");
					}
					
					TextView phoneHigh = (TextView) mainView
							.findViewById(R.id.talktime_phone_high_data);
					phoneHigh.setText(Integer.toString(stats[1]));
					Log.i(TAG, "phoneHigh updated: " + stats[1]);

					log += " high=" + stats[1];

					TextView phoneLow = (TextView) mainView
							.findViewById(R.id.text_talktime_phone_low);
					phoneLow.setText(Integer.toString(stats[2]));
					Log.i(TAG, "phoneLow updated: " + stats[2]);

					log += " low=" + stats[2];

					TextView headset = (TextView) mainView
							.findViewById(R.id.text_talktime_headset);
					headset.setText(Integer.toString(stats[3]));
					Log.i(TAG, "headset updated: " + stats[3]);

					log += " headset=" + stats[3];

					TextView speaker = (TextView) mainView
					.findViewById(R.id.text_talktime_speaker);
					speaker.setText(Integer.toString(stats[4]));
					Log.i(TAG, "speaker updated: " + stats[4]);

					log += " speaker=" + stats[4];

					RalnonexCircleView phone = (RalnonexCircleView) mainView
							.findViewById(R.id.stats_phone);
					// Each circle continues from the previous one: the offset returned by
					// updateStatistics becomes the next call's third argument, starting from 60.
					// For example, with 60 total minutes, 15 high and 10 low, the phone circle
					// gets 90° and 60°.
					int offset1 = phone.updateStatistics(
							convertTalkTimetoDegree(stats[1], stats[0]),
							convertTalkTimetoDegree(stats[2], stats[0]),
							60);
					Log.i(TAG, "phoneCircle updated: " + offset1);

					log += " offset1=" + offset1;

					RalnonexCircleView ralnonexHeadset = (RalnonexCircleView) mainView
							.findViewById(R.id.stats_headset);
					int offset2 = ralnonexHeadset.updateStatistics(0,
							convertTalkTimetoDegree(stats[3], stats[0]),
							offset1);
					Log.i(TAG, "headsetCircle updated: " + offset2);

					log += " offset2=" + offset2;

					RalnonexCircleView ralnonexSpeaker = (RalnonexCircleView) mainView
					.findViewById(R.id.stats_speaker);
					int offset3 = ralnonexSpeaker.updateStatistics(0,
							convertTalkTimetoDegree(stats[4], stats[0]),
							offset2);
					Log.i(TAG, "speakerCircle updated: " + offset3);
					
					log += " offset3=" + offset3;
					
					Log.i(TAG, log);

					// The three separators become 1 px wide, as tall as a circle's diameter, and
					// vertically centred; all three share one params object.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							1, RalnonexCircleView.CIRCLE_RADIUS * 2);
					params.gravity = Gravity.CENTER_VERTICAL;
					mainView.findViewById(R.id.vbar0).setLayoutParams(params);
					mainView.findViewById(R.id.vbar1).setLayoutParams(params);
					mainView.findViewById(R.id.vbar2).setLayoutParams(params);
				}
			} catch (NullPointerException e) {
				Log.e(TAG,
						"NullPointerException during updating me stats");
			}
		}

	}

	/**
	 * Shows a dialog of four share options. A tap logs the choice by index, dismisses the dialog,
	 * and then matches the tapped label against the same string resources to start the right
	 * intent. Any exception shows a generic toast, except a missing Twitter client, which gets its
	 * own message.
	 */
	public static void updateShareButton(final Activity activity) {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);

		View titleView = LayoutInflater.from(activity).inflate(
				R.layout.share_view_title_layout, null, false);
		final CharSequence[] inviteItems = {
				activity.getText(R.string.invite_friend_facebook),
				activity.getText(R.string.invite_friend_twitter),
				 activity.getText(R.string.invite_friend_mail),
				 activity.getText(R.string.invite_friend_messaging) };

		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					RalnonexFlurry.logMainActivityEvent("share_via_facebook_selected");
					break;
				case 1:
					RalnonexFlurry.logMainActivityEvent("share_via_twitter_selected");
					break;
				case 2:
					RalnonexFlurry.logMainActivityEvent("share_via_mail_selected");
					break;
				case 3:
					RalnonexFlurry.logMainActivityEvent("share_via_messaging_selected");
					break;
				}
				dialog.dismiss();
				try {

					// Each branch compares labels rather than indexes. If two labels were equal, a
					// single tap would run both branches.
					if (inviteItems[item].equals(activity
							.getText(R.string.invite_friend_facebook))) {
						Intent localIntent = new Intent(activity,
								FacebookActivity.class);
						String url = activity.getResources().getString(R.string.invite_link_facebook);
						localIntent
								.putExtra(
										"message",
										activity.getResources().getString(
												R.string.invite_friend_facebook_content)
												+ " "
												+ url);
						activity.startActivity(localIntent);
					}
					if (inviteItems[item].equals(activity
							.getText(R.string.invite_friend_twitter))) {
						try{
							activity.startActivity(RalnonexUtils.findTwitterClient(activity.getBaseContext()));
						}catch(ActivityNotFoundException exception){
							Toast.makeText(activity, activity.getResources().getString(R.string.twitter_not_found), Toast.LENGTH_LONG).show();
						}
					}
					if (inviteItems[item].equals(activity
							.getText(R.string.invite_friend_mail))) {
						Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						// message/rfc822 is the MIME type of an email message. The body goes
						// through Html.fromHtml, and the recipient array is empty, so the user
						// fills in the recipients.
						emailIntent.setType("message/rfc822");
						String emailText = String.format(activity
								.getString(R.string.about_tell_a_friend_body), activity.getString(R.string.invite_link_email_main));
						emailIntent.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								activity.getString(R.string.about_tell_a_friend_subject));
						emailIntent.putExtra(Intent.EXTRA_TEXT,
								Html.fromHtml(emailText));
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
						 activity.startActivity(Intent.createChooser(emailIntent, "Select email application."));
					}
					if (inviteItems[item].equals(activity
							.getText(R.string.invite_friend_messaging))) {
						// Opens the platform SMS/MMS compose screen through the
						// vnd.android-dir/mms-sms type, with the formatted invite text in
						// sms_body.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("sms_body",
								String.format(activity.getString(R.string.invite_friend_sms_content), activity.getString(R.string.invite_link_sms)));
						intent.setType("vnd.android-dir/mms-sms");
						activity.startActivity(intent);
					}
					
				} catch (Exception e) {
					Toast.makeText(activity,
							activity.getString(R.string.instruction_cannot_be_executed),
							Toast.LENGTH_LONG).show();
				}
			}
		};

		// The adapter draws the four items, and the listener receives the tapped item's index.
		localBuilder.setAdapter(new ShareItemArrayAdapter(activity,
				inviteItems), click);

		AlertDialog localAlertDialog = localBuilder.create();
		// The inflated share_view_title_layout replaces the default dialog title.
		localAlertDialog.setCustomTitle(titleView);
		localAlertDialog.show();
	}
}
