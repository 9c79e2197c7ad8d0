/*
 * Builds a settings screen as an accordion of seven titled sections, plus a separate login/logout
 * title. onCreate looks up the views and fills contentMap and titleMap, both keyed by title view
 * id. It then prepares the radio-dot drawables, records the user's current name and gender, and
 * calls each setupContent method to attach listeners that use the static prefs and the application
 * object. Alert type and subscription state are stored in SharedPreferences, while pre-call alert
 * and demo mode go straight to the application object. Name and gender go to the application
 * object only in onPause, and only when they changed. Network work runs in two AsyncTasks:
 * LogoutTask ends the session and clears local data, and UnsubscribeTask posts the subscription
 * status and retries once after a token refresh.
 */
package com.ralnonex.Settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.ralnonex.R;
import com.ralnonex.Server.AppServer;
import com.ralnonex.Server.ServerUpdaterUtil;
import com.ralnonex.Server.UpdateServerTask.ServerResponse;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.Tutorial.TutorialActivity;
import com.ralnonex.UIDataUpdater;
import com.ralnonex.login.RalnonexLoginActivity;
import com.ralnonex.ui.RalnonexDialog;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingsActivity extends Activity implements OnClickListener {
	private static final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * Stores the chosen ALERT_TYPE_* value; setupContentAlert falls back to
	 * ALERT_TYPE_SOUND_VIBRATE when nothing is stored.
	 */
	public static final String ALERT_TYPE_PREF_KEY = "alert_type";
	public static final String SUBSCRIBE_PREF_KEY = "subscribe_option";
	/**
	 * These codes are used here only as alertTypeMap keys and as the single value written to
	 * prefs, one at a time.
	 */
	public static final int ALERT_TYPE_SOUND_VIBRATE = 1;
	public static final int ALERT_TYPE_SOUND = 2;
	public static final int ALERT_TYPE_VIBRATE = 4;
	public static final int ALERT_TYPE_NONE = 8;

	/**
	 * Gender codes read from the "user_gender" pref and passed to app.setGender;
	 * setupContentProfile shows any value other than GENDER_HE as she.
	 */
	public static final int GENDER_HE = 1;
	public static final int GENDER_SHE = 2;
	
	public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.vendor.app";
	public static final String SUPPORT_FRUM_URL = "https://getsatisfaction.com/vendor";
	public static final String FAQ_URL = "http://www.vendor.example/help#faq";
	public static final String AGREEMENT_URL = "http://www.vendor.example/pages/terms";
	public static final String SUPPORT_EMAIL_ADDRESS = "support@vendor.example";
	public static final String SUPPORT_EMAIL_SUBJECT = "vendor Support Request";
	public static final String SUPPORT_EMAIL_BODY = "";
	public static final String SUPPORT_EMAIL_TITLE = "";
	public static final String YOUTUBE_URL = "http://www.youtube.com/watch?v=Us4gZrSyWxI";

	/**
	 * Intent extra key, set to true on the tutorial intent when the tutorial is opened from the
	 * help section.
	 */
	public static final String FROM_SETTINGS = "tutorial_from_settings";
	private RalnonexApplication app;
	/**
	 * Static and reassigned in every onCreate; the listeners and both tasks read it, so it must be
	 * set before any setupContent method runs.
	 */
	public static SharedPreferences prefs;
	View contentAlert;
	View contentSubscribe;
	View contentProfile;
	View contentHelp;
	View contentLegal;
	View contentPreCallAlert;
	View contentAbout;
	TextView titleAbout;
	TextView titlePreCallAlert;
	TextView titleAlert;
	TextView titleSubscribe;
	TextView titleProfile;
	TextView titleHelp;
	TextView titleLegal;
	TextView titleLogout;
	ImageView she;
	ImageView he;
	CheckBox cb;
	/**
	 * oldName is the name loaded in onCreate and newName follows the edit field; onPause compares
	 * the two to decide whether to push a rename.
	 */
	String newName;
	String oldName;
	/**
	 * newGender follows the radio taps and oldGender is the value at onCreate; onPause applies
	 * newGender only when they differ.
	 */
	int newGender;
	int oldGender;

	Handler handler;
	/**
	 * Both maps are keyed by title view id, and updateView looks up contentMap with each titleMap
	 * key, so every title key needs a matching content entry.
	 */
	Map<Integer,View> contentMap = new HashMap<Integer, View>();
	Map<Integer,TextView> titleMap = new HashMap<Integer, TextView>();
	/**
	 * Maps each ALERT_TYPE_* code to its row so one listener can find the clicked code by
	 * comparing views.
	 */
	Map<Integer,TextView> alertTypeMap = new HashMap<Integer, TextView>();
	Map<Integer,LinearLayout> genderMap = new HashMap<Integer, LinearLayout>();
	
	/**
	 * Drawn at the right edge of the alert rows; setCompoundDrawables sizes them by their own
	 * bounds, so onCreate must set bounds before setupContentAlert uses them.
	 */
	Drawable icDot = null;
	Drawable icDotEmpty = null;
	/**
	 * Turned off by LogoutTask while it clears the name field, so the name watcher does not warn
	 * about an empty name.
	 */
	boolean warningEnabled = true;
	
	@Override
	protected void onStop() {

      Log.i(TAG, "on stop");
      RalnonexFlurry.onEndSession(this);

      super.onStop();
    }	
	/**
	 * Returns true when getPackageInfo finds the package named by uri; a NameNotFoundException
	 * becomes false, so no exception reaches the caller.
	 */
	public static boolean isAppInstalled(String uri, Context context) {
	    PackageManager pm = context.getPackageManager();
	    boolean app_installed = false;
	    try {
	         pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	         app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	         app_installed = false;
	    }
	    return app_installed;
	}
	/**
	 * Opens the login screen with the extra "from" set to 2 and slides it up over this one.
	 */
	private void login() {
		Intent i = new Intent(this, RalnonexLoginActivity.class);
		i.putExtra("from", 2);
		this.startActivity(i);
		overridePendingTransition(R.anim.slide_up, 0);
	}
	/**
	 * Shows the app version and makes the rate row open the app's store page.
	 */
	private void setupContentAbout(){
		((TextView)findViewById(R.id.textview_app_version)).setText(ServerUpdaterUtil.getAppVersion(this));
		((TextView)findViewById(R.id.textview_setting_rate_app)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RalnonexFlurry.logSettingActivityEvent("rate_us_selected");
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Tries the market: scheme first; if no activity handles it, the catch opens the
				// web store page when a network is available and shows a network-error toast
				// otherwise.
				i.setData(Uri.parse("market://details?id="+getPackageName()));
				try{
					startActivity(i);					
				}catch(ActivityNotFoundException e){
					Log.i(TAG, "google play not installed, go to url");
					if (RalnonexUtils.isNetworkAvailable(getBaseContext()))
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_URL)));
					else
						Toast.makeText(getBaseContext(), getResources().getString(R.string.toast_network_error_msg), Toast.LENGTH_LONG).show();
				}
			}
		});

	}
	/**
	 * Reads the saved alert type, maps the four codes to their rows, marks the saved row with the
	 * filled dot and gives every row one shared listener.
	 */
	private void setupContentAlert(){
		int alertType = prefs.getInt(ALERT_TYPE_PREF_KEY, ALERT_TYPE_SOUND_VIBRATE);
		alertTypeMap.clear();
		alertTypeMap.put(ALERT_TYPE_SOUND_VIBRATE, (TextView)findViewById(R.id.textview_setting_sound_vibrate));
		alertTypeMap.put(ALERT_TYPE_SOUND, (TextView)findViewById(R.id.textview_setting_sound));
		alertTypeMap.put(ALERT_TYPE_VIBRATE, (TextView)findViewById(R.id.textview_setting_vibrate));
		alertTypeMap.put(ALERT_TYPE_NONE, (TextView)findViewById(R.id.textview_setting_none));

		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Walks all four rows: the clicked row is logged, saved and filled, and the others
				// get the empty dot. For example, tapping the vibrate row stores 4 and clears the
				// other three dots.
				for (int type : alertTypeMap.keySet()){
					if (v == alertTypeMap.get(type)){
						RalnonexFlurry.logAlertTypeChangeEvent(type);
						// commit() writes synchronously, so the new value is on disk before the
						// dots are redrawn.
						prefs.edit().putInt(ALERT_TYPE_PREF_KEY, type).commit();
						alertTypeMap.get(type).setCompoundDrawables(null, null, icDot, null);
					}else{
						alertTypeMap.get(type).setCompoundDrawables(null, null, icDotEmpty, null);						
					}
				}
			}
		};
		// If the stored value matches none of the four codes, every row starts with the empty dot
		// until one is tapped.
		for (int type : alertTypeMap.keySet()){
			if (type == alertType)
				alertTypeMap.get(type).setCompoundDrawables(null, null, icDot, null);
			else
				alertTypeMap.get(type).setCompoundDrawables(null, null, icDotEmpty, null);
			alertTypeMap.get(type).setOnClickListener(listener);
		}
	}
	/**
	 * Wires the five help rows: tutorial, video, forum, FAQ and support mail.
	 */
	private void setupContentHelp(){
		TextView t = ((TextView)findViewById(R.id.go_tutorial));
		t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RalnonexFlurry.logSettingActivityEvent("show_tutorial_selected");
				Intent i = new Intent(getApplicationContext(), TutorialActivity.class);
				i.putExtra(FROM_SETTINGS, true);
				startActivity(i);				
			}
		});
		
		t = ((TextView)findViewById(R.id.whatchVideo));
		t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RalnonexFlurry.logSettingActivityEvent("watch_video_selected");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URL));
				// When the YouTube app is installed, the intent names its watch activity directly;
				// if that fails to start, the catch sends a plain view intent that any handler may
				// take.
				if (SettingsActivity.isAppInstalled("com.google.android.youtube", getApplicationContext()))
					intent.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
				try{
					startActivity(intent);					
				}catch(ActivityNotFoundException e){
					Log.e(TAG, "ActivityNotFoundException for youtube");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URL)));
				}
			}
		});

		t = ((TextView)findViewById(R.id.go_suport_forum));
		t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RalnonexFlurry.logSettingActivityEvent("support_selected");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_FRUM_URL)));				
			}
		});

		t = ((TextView)findViewById(R.id.go_faq));
		t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RalnonexFlurry.logSettingActivityEvent("faq_selected");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FAQ_URL)));				
			}
		});

		t = ((TextView)findViewById(R.id.support_mail));
		t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RalnonexFlurry.logSettingActivityEvent("contact_email_selected");
			    // Uses SENDTO with a mailto: address for the support request and shows it through
			    // a chooser titled SUPPORT_EMAIL_TITLE.
			    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			    sendIntent.setType("message/rfc822");
			    sendIntent.putExtra(Intent.EXTRA_SUBJECT, SUPPORT_EMAIL_SUBJECT);
			    sendIntent.putExtra(Intent.EXTRA_TEXT, SUPPORT_EMAIL_BODY);
				sendIntent.setData(Uri.parse("mailto:" + SUPPORT_EMAIL_ADDRESS));
			    startActivity(Intent.createChooser(sendIntent, SUPPORT_EMAIL_TITLE));
			}
		});
	}
	/**
	 * Makes the single legal row open the agreement page.
	 */
	private void setupContentLegal(){
		TextView t = ((TextView)findViewById(R.id.go_agreement));
		t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RalnonexFlurry.logSettingActivityEvent("legal_selected");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AGREEMENT_URL)));				
			}
		});
		
	}
	/**
	 * The checkbox starts from the application's pre-call flag. The click listener runs after the
	 * box has toggled, so isChecked() already holds the new value to log and save.
	 */
	private void setupContentPreCallAlert(){
		// This local cb shadows the field cb, which belongs to the subscription section.
		final CheckBox cb = (CheckBox) findViewById(R.id.checkbox_settings_precall_alert);
		cb.setChecked(app.isPrecallAlertTurnedOn());
		cb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RalnonexFlurry.logPreCallAlertOptChangeEvent(cb.isChecked());
				app.setPrecallAlertTurnedOn(cb.isChecked());
			}
		});
		
	}
	/**
	 * Sets up the gender radios and the name field. Edits are only recorded in newGender and
	 * newName here; onPause applies them.
	 */
	private void setupContentProfile(){
		// The radios' starting state comes from the "user_gender" pref, with GENDER_HE as the
		// default.
		int gender = prefs.getInt("user_gender", GENDER_HE);
		genderMap.put(GENDER_SHE, (LinearLayout)findViewById(R.id.she_layout));
		genderMap.put(GENDER_HE, (LinearLayout)findViewById(R.id.he_layout));
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A logged-out user gets a toast, and the radios and newGender stay as they were.
				if (!UIDataUpdater.isUserLoggedIn(app)){
					Toast.makeText(SettingsActivity.this, getResources().getString(R.string.never_login_toast), Toast.LENGTH_SHORT).show();
					return;
				}
				// Any view other than the he layout counts as she; the two radio images are then
				// swapped to match.
				newGender = (genderMap.get(GENDER_HE) == v)?GENDER_HE:GENDER_SHE;
				if (newGender == GENDER_HE){
					he.setImageResource(R.drawable.radio_btn_selected_selector);
					she.setImageResource(R.drawable.radio_btn_unselected_selector);
				}else{
					he.setImageResource(R.drawable.radio_btn_unselected_selector);
					she.setImageResource(R.drawable.radio_btn_selected_selector);
				}
			}
		};
		// he and she must already be looked up, which onCreate does before calling this method.
		if (gender == GENDER_HE){
			he.setImageResource(R.drawable.radio_btn_selected_selector);
			she.setImageResource(R.drawable.radio_btn_unselected_selector);
		}else{
			he.setImageResource(R.drawable.radio_btn_unselected_selector);
			she.setImageResource(R.drawable.radio_btn_selected_selector);			
		}
		genderMap.get(GENDER_HE).setOnClickListener(listener);
		genderMap.get(GENDER_SHE).setOnClickListener(listener);
		
		final EditText nameEditText = (EditText) findViewById(R.id.edittext_setting_your_name);
		// Starts from oldName, which is an empty string when the application has no user name.
		nameEditText.setText(oldName);
		// Only a logged-in user gets the watcher; otherwise the else branch drops the key
		// listener, so typing is blocked and a tap shows the login toast.
		if (UIDataUpdater.isUserLoggedIn(app))
		nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Records every edit in newName, then stops early on unchanged text or on blank
				// text; blank text shows a warning only while warningEnabled is set.
				if (!UIDataUpdater.isUserLoggedIn(app)){
					Toast.makeText(SettingsActivity.this, getResources().getString(R.string.never_login_toast), Toast.LENGTH_SHORT).show();
					return;
				}
				newName = nameEditText.getText().toString();
				// A blank name stays in newName, and onPause skips blank names, so clearing the
				// field never renames the user.
				if (newName.equals(oldName))
					return;
				if (warningEnabled && (newName == null || newName.trim().length() == 0)){
					Toast.makeText(SettingsActivity.this, getResources().getString(R.string.name_empty), Toast.LENGTH_LONG).show();
					return;
				}
				// Special names toggle the demo mode instead of renaming the user
				if (!newName.equals("demo.on.please") && !newName.equals("demo.off.please"))
					return;
				
				// After toggling demo mode, the field is reset to oldName. This fires the watcher
				// again, which stops at the equals check, and leaves newName equal to oldName so
				// onPause does not rename.
				app.setIsDemoVersion(newName.equals("demo.on.please")?true:false);
				Toast.makeText(getApplicationContext(), (newName.equals("demo.on.please"))?"Demo is ON !!":"Demo is OFF !!", Toast.LENGTH_LONG).show();
				nameEditText.setText(oldName);
			}
		});
		else{
			nameEditText.setKeyListener(null);
			nameEditText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(SettingsActivity.this, getResources().getString(R.string.never_login_toast), Toast.LENGTH_SHORT).show();					
				}
			});
		}

	}
	/**
	 * Swaps the dialog label for a spinner, calls the server logout and closes any Facebook
	 * session in the background, then restores the dialog and resets the screen. onPostExecute
	 * clears the app data whatever the result is.
	 */
	public class LogoutTask extends AsyncTask<Void, Void, ServerResponse>{
		RalnonexDialog dialog =null;
		View process = null;
		View logoutText = null;
		/**
		 * Looks up the spinner and label in the dialog; if either is null, both the pre- and
		 * post-execute view swaps are skipped.
		 */
		public LogoutTask(RalnonexDialog dialog){
			this.dialog = dialog;
			process = dialog.findViewById(R.id.logout_progress);
			logoutText = dialog.findViewById(R.id.logout_text);
			
		}
		@Override
		protected ServerResponse doInBackground(Void... params) {
			ServerResponse res = AppServer.logout(SettingsActivity.this, app);
			Log.i(TAG, "logout server response: " + res);
			// Runs before app.clearAll in onPostExecute, so the Facebook login state can still be
			// read here.
			if(UIDataUpdater.isUserLoggedInWithFacebook(app))
			{
				Session session = Session.getActiveSession();
				if (session != null){
					session.closeAndClearTokenInformation();
				}

			}
			

		    return res;
		}

		@Override
        protected void onPreExecute() {
			if (process != null && logoutText != null){
				logoutText.setVisibility(View.GONE);
				process.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.rotate);
				process.startAnimation(anim);
			}
        }
		@Override
        protected void onPostExecute(ServerResponse result) {
			if (process != null && logoutText != null){
				process.clearAnimation();
				process.setVisibility(View.GONE);
				logoutText.setVisibility(View.VISIBLE);
			}

			dialog.dismiss();
			// The flag is lowered only around setText("") and app.clearAll, and raised again
			// afterwards.
			warningEnabled = false;
			EditText t = (EditText)findViewById(R.id.edittext_setting_your_name);
			if (t != null)
				t.setText("");
			// the cleared field is no new name for onPause to store and upload
			newName = oldName;
			// Switching the title to the login text also switches the title's click handler to the
			// login branch.
			titleLogout.setText(getResources().getString(R.string.setting_title_login));
			// Runs for every result, including a network error, so the user is always logged out
			// locally.
			app.clearAll();
			warningEnabled = true;

			// The server result only chooses the toast or the analytics outcome; the local logout
			// has already happened.
			if (result == ServerResponse.NETWORK_ERROR)
				Toast.makeText(SettingsActivity.this, getResources().getString(R.string.toast_network_error_msg), Toast.LENGTH_SHORT).show();
			else if (result == ServerResponse.TOKEN_INVALID)
				RalnonexFlurry.logLogoutEvent("failed", "token_invalid");
			else if (result == ServerResponse.OK)
				RalnonexFlurry.logLogoutEvent("succeeded", null);
			else 
				RalnonexFlurry.logLogoutEvent("failed", "unknown");
        }
		
	}
	/**
	 * Shows the stored subscription choice, which is true when unset, and sends each change to the
	 * server.
	 */
	private void setupContentSubscribe(){
		
		// Stored in the field cb so UnsubscribeTask.onPostExecute can flip or reset it later.
		cb = (CheckBox) findViewById(R.id.checkbox_settings_subscribe);
		boolean subscribe = prefs.getBoolean(SUBSCRIBE_PREF_KEY, true);
		cb.setChecked(subscribe);
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!UIDataUpdater.isUserLoggedIn(app)){
					Toast.makeText(SettingsActivity.this, getResources().getString(R.string.never_login_toast), Toast.LENGTH_SHORT).show();
					cb.setChecked(!cb.isChecked()); // the refused click's flip is undone
					return;
				}
				RalnonexFlurry.logSettingActivityEvent("subscribe_option_change_pressed");
				// Sends the box's new state; the pref is written only after the server accepts it
				// in onPostExecute.
				new UnsubscribeTask().execute(cb.isChecked());
			}
		};
		cb.setOnClickListener(listener);
	}
	/**
	 * Posts the subscription status and returns OK for a 200, TOKEN_INVALID when a 403 reports the
	 * token as "invalid", and ERROR for any other outcome.
	 */
	public class UnsubscribeTask extends AsyncTask<Boolean, Void, ServerResponse>{
		Boolean subscribe = true;
		
		@Override
		protected ServerResponse doInBackground(Boolean... params) {
			// Kept in a field so onPostExecute logs and stores the same value that was sent.
			this.subscribe = params[0];
			String url = "https://appserver.vendor.example/resubscribe.php";
			JSONObject dataBody = new JSONObject();
			try {
				dataBody.put("user_id", app.getUserId_2());
				dataBody.put("imei", ServerUpdaterUtil.getUserIMEI(SettingsActivity.this));
				// true is sent as "active" and false as "unsubscribe".
				dataBody.put("status", subscribe?"active":"unsubscribe");

				HttpResponse httpResponse = AppServer.executePostRequest(dataBody, url, app, true);

				int responseCode = httpResponse.getStatusLine().getStatusCode();
				if (responseCode == 200){
					return ServerResponse.OK;
				}else if (responseCode == 403){
					// The server answers 403 with a refreshed token, or "invalid" when the session is gone
					String response = AppServer.getStringResponseData(httpResponse);
					JSONObject all = (JSONObject) new JSONTokener(response).nextValue();
					JSONObject data = all.getJSONObject("data");
					String newToken = data.getString("token");
					// Saves the refreshed token and posts the same body once more; only a 200 on
					// that second try returns OK, and any other code falls through to ERROR.
					if ((newToken != null) && (!newToken.equals("invalid"))){
						RalnonexFlurry.logSubscribeOptChangeEvent("token_expired", subscribe, null);
						Log.i(TAG, "resubscribe new token received");
						app.saveRalnonexToken(newToken);
						httpResponse = AppServer.executePostRequest(dataBody, url, app, true);
						responseCode = httpResponse.getStatusLine().getStatusCode();
						if (responseCode == 200){
							return ServerResponse.OK;
						}
					}else {
						Log.i(TAG, "resubscribe token invalid");
						// Clears the login locally before reporting TOKEN_INVALID to
						// onPostExecute.
						RalnonexLoginActivity.logoutLocally();
						return ServerResponse.TOKEN_INVALID;
					}
				}
				
			} catch (Exception e) {
				// Any exception, such as a network failure or a 403 body without "data" or
				// "token", ends in ERROR.
				Log.e(TAG, "Error changing subscribe option");				
			}

			return ServerResponse.ERROR;
		}
		@Override
        protected void onPostExecute(ServerResponse result) {
			if (result == ServerResponse.OK){
				RalnonexFlurry.logSettingActivityEvent("changing_subscribe_option_succeeded");
				Log.i(TAG, "update subscription field successful");
				RalnonexFlurry.logSubscribeOptChangeEvent("succeeded", subscribe, null);
				// The pref changes only on success, so it always holds the last state the server
				// accepted.
				prefs.edit().putBoolean(SUBSCRIBE_PREF_KEY, subscribe).commit();				
			}else if (result == ServerResponse.TOKEN_INVALID){
				RalnonexFlurry.logSubscribeOptChangeEvent("failed", subscribe, "token_invalid");
				Toast.makeText(SettingsActivity.this, getResources().getString(R.string.session_invalid), Toast.LENGTH_LONG).show();
				titleLogout.setText(getResources().getString(R.string.setting_title_login));
				// Inverts the box to undo the user's click and shows the login title, because the
				// session has been cleared.
				cb.setChecked(cb.isChecked()?false:true);
			}else{
				RalnonexFlurry.logSubscribeOptChangeEvent("failed", subscribe,  "unknown");
				Toast.makeText(SettingsActivity.this, getResources().getString(R.string.setting_change_subscribe_fail_toast), Toast.LENGTH_LONG).show();
				// Re-running the setup resets the box from the unchanged pref, undoing the click,
				// and attaches a fresh listener.
				setupContentSubscribe();
			}
        }
		
	}
	/**
	 * Acts as an accordion toggle: the tapped title opens its panel only if that panel is closed,
	 * and every other panel closes. For example, tapping Help while About is open closes About and
	 * opens Help; tapping Help again closes all panels.
	 */
	private void updateView(int titleId){
		for (int id:titleMap.keySet()){
			if ((id == titleId) && (contentMap.get(id).getVisibility() != View.VISIBLE)){
				titleMap.get(id).setBackgroundResource(R.drawable.blue_bg_selector);
				titleMap.get(id).setTextColor(Color.WHITE);
				contentMap.get(id).setVisibility(View.VISIBLE);
			}else{
				titleMap.get(id).setBackgroundResource(R.drawable.white_bg_selector);
				titleMap.get(id).setTextColor(getResources().getColor(R.color.blue));
				contentMap.get(id).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onclick view id: " + v.getId());
		// Only the seven section titles use this listener, and the containsKey check ignores any
		// other view.
		if (titleMap.containsKey(v.getId()))
			updateView(v.getId());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RalnonexFlurry.logSettingActivityEvent("entered");		
		setContentView(R.layout.settings_layout);

		app = (RalnonexApplication) getApplication();
		// Must be set before the setupContent calls below, because they and their listeners read
		// prefs.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);		
		titleAbout = (TextView) findViewById(R.id.parent_about);
		titlePreCallAlert = (TextView) findViewById(R.id.parent_precall_alert);
		titleAlert = (TextView) findViewById(R.id.parent_alert);
		titleSubscribe = (TextView) findViewById(R.id.parent_subscribe);
		titleProfile = (TextView) findViewById(R.id.parent_profile);
		titleHelp = (TextView) findViewById(R.id.parent_help);
		titleLegal = (TextView) findViewById(R.id.parent_legal);
		titleLogout = (TextView) findViewById(R.id.parent_logout);
		

		contentAbout = findViewById(R.id.container_about);
		contentPreCallAlert = findViewById(R.id.container_precall_alert);
		contentAlert = findViewById(R.id.container_alert);
		contentSubscribe = findViewById(R.id.container_subscribe);
		contentProfile = findViewById(R.id.container_profile);
		contentHelp = findViewById(R.id.container_help);
		contentLegal = findViewById(R.id.container_legal);

		// All panels start closed, so the first tap on a title opens its panel.
		contentAbout.setVisibility(View.GONE);
		contentPreCallAlert.setVisibility(View.GONE);
		contentAlert.setVisibility(View.GONE);
		contentSubscribe.setVisibility(View.GONE);
		contentProfile.setVisibility(View.GONE);
		contentHelp.setVisibility(View.GONE);
		contentLegal.setVisibility(View.GONE);

		contentMap.put(titleAbout.getId(), contentAbout);
		contentMap.put(titlePreCallAlert.getId(), contentPreCallAlert);
		contentMap.put(titleSubscribe.getId(), contentSubscribe);
		contentMap.put(titleAlert.getId(), contentAlert);
		contentMap.put(titleProfile.getId(), contentProfile);
		contentMap.put(titleHelp.getId(), contentHelp);
		contentMap.put(titleLegal.getId(), contentLegal);
		
		titleMap.put(titleAbout.getId(), titleAbout);
		titleMap.put(titlePreCallAlert.getId(), titlePreCallAlert);
		titleMap.put(titleAlert.getId(), titleAlert);
		titleMap.put(titleSubscribe.getId(), titleSubscribe);
		titleMap.put(titleProfile.getId(), titleProfile);
		titleMap.put(titleHelp.getId(), titleHelp);
		titleMap.put(titleLegal.getId(), titleLegal);
		
		titleAbout.setOnClickListener(this);
		titlePreCallAlert.setOnClickListener(this);
		titleAlert.setOnClickListener(this);
		titleSubscribe.setOnClickListener(this);
		titleProfile.setOnClickListener(this);
		titleHelp.setOnClickListener(this);
		titleLegal.setOnClickListener(this);
		
		if (titleLogout != null){
			if (UIDataUpdater.isUserLoggedIn(app)){
				titleLogout.setText(getResources().getString(R.string.setting_title_logout));
			}else{
				titleLogout.setText(getResources().getString(R.string.setting_title_login));				
			}
		}

		titleLogout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Chooses login or logout by comparing the label with the login string; onCreate
				// and both tasks set that label, so it tracks the login state on this screen.
				if (titleLogout.getText().equals(getResources().getString(R.string.setting_title_login))){
					RalnonexFlurry.logSettingActivityEvent("login_button_pressed");
					login();
				}else{
					RalnonexFlurry.logSettingActivityEvent("logout_button_pressed");
					final RalnonexDialog dialog = new RalnonexDialog(SettingsActivity.this);
					dialog.setContentView(R.layout.logout_dialog_layout);
					dialog.setCanceledOnTouchOutside(false);
					
					TextView text = null;
					ImageView avatar = (ImageView)dialog.findViewById(R.id.logout_avatar);
					if (app.isGenderShe() && avatar != null)
						avatar.setImageResource(R.drawable.avatar_her_sad);
					text = (TextView)dialog.findViewById(R.id.button_confirm_logout);
					if (text != null)
					text.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							RalnonexFlurry.logSettingActivityEvent("logout_dialog_confirm_button_pressed");
							// Without a network, the dialog closes and nothing is cleared;
							// LogoutTask starts only when a network is available.
							if (!RalnonexUtils.isNetworkAvailable(SettingsActivity.this)){
								Toast.makeText(SettingsActivity.this, getResources().getString(R.string.toast_network_error_msg), Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
							else
								new LogoutTask(dialog).execute();
						}
					});
					text = (TextView)dialog.findViewById(R.id.button_cancel_logout);
					if (text != null)
					text.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							RalnonexFlurry.logSettingActivityEvent("logout_dialog_cancel_button_pressed");
							dialog.dismiss();
						}
					});
							
					dialog.show();
				}
			}
		});
	
		icDot = getResources().getDrawable(R.drawable.btn_radio_selected);
		icDotEmpty = getResources().getDrawable(R.drawable.btn_radio);
		// Both dots get the intrinsic size of btn_radio, so selected and unselected rows line up.
		Drawable tmp = getResources().getDrawable(R.drawable.btn_radio);
		icDot.setBounds(0, 0, tmp.getIntrinsicWidth(), tmp.getIntrinsicHeight());
		icDotEmpty.setBounds(0, 0, tmp.getIntrinsicWidth(), tmp.getIntrinsicHeight());
		
		he = (ImageView) findViewById(R.id.he_dot);
		she = (ImageView) findViewById(R.id.she_dot);
		
		// A null user name becomes an empty string, so later equals and trim calls always have a
		// string.
		oldName = (app.getUserName()==null)? "" : app.getUserName();		
		newName = new String(oldName);
		oldGender = app.isGenderShe()?GENDER_SHE:GENDER_HE;
		newGender = oldGender;

		handler = new Handler();
		
		// The order matters: setupContentAlert needs icDot and icDotEmpty, and setupContentProfile
		// needs he, she and oldName, all set above.
		setupContentAbout();
		setupContentPreCallAlert();
		setupContentAlert();
		setupContentSubscribe();
		setupContentProfile();
		setupContentHelp();
		setupContentLegal();
		
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		
		// Runs after super.onPause(). A pending name is pushed to the app only when it is not
		// blank, differs from the name loaded in onCreate and is not one of the demo codes; the
		// upload flags let the upload run later rather than from this screen.
		if (newName.trim().length() > 0 && !newName.equals(oldName) && !newName.equals("demo.on.please") && !newName.equals("demo.off.please")){
			RalnonexFlurry.logSettingActivityEvent("name_changed");
			app.setUserName(newName);
			app.setHasUploadTask(true);
			app.setHasUpdateNameTask(true);
		}
		// Applies the radio choice made in setupContentProfile and flags a gender upload, in the
		// same way as a name change.
		if (oldGender != newGender){
			RalnonexFlurry.logSettingActivityEvent("gender_type_changed");
			app.setGender(newGender);
			app.setHasUploadTask(true);
			app.setHasUpdateGenderTask(true);
		}

	}
}
