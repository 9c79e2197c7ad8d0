package com.ralnonex;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.ralnonex.DeviceManager.ModelValues;
import com.ralnonex.Engage.PostCallInviteActivity.InvitePolicy;
import com.ralnonex.Service.DB.FriendFamilyDBInterface;
import com.ralnonex.Service.DB.StatisticsDBInterface;
import com.ralnonex.invite.RalnonexContact;
import com.ralnonex.login.RalnonexLoginActivity;
import com.ralnonex.ui.RalnonexAvatar.Mood;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application: keeps the user, the login state, the pending server tasks and the downloaded
 * statistics in the default shared preferences, which other classes also read and write directly
 * ("token_ralnonex", "has_call_permission", "user_gender", "market_referrer"). Family and friends
 * are kept in the friendfamily table; pending requests live only as long as the process.
 */
public class RalnonexApplication extends Application {

	public static final String TYPE_FAMILY = "type_family";
	public static final String TYPE_FRIENDS = "type_friends";

	private SharedPreferences prefs;
	private FriendFamilyDBInterface friendFamilyDB;
	private HashMap<String, String> familyRequests = new HashMap<String, String>();
	private HashMap<String, String> friendRequests = new HashMap<String, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// logoutLocally is static and may run before any login screen was made in this process
		RalnonexLoginActivity.app = this;
		friendFamilyDB = new FriendFamilyDBInterface(this);
		RalnonexConfig.DEMO_VERSION = prefs.getBoolean("demo_version", false);
	}

	private void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	private void put(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	private void put(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}

	// ---------------------------------------------------------------- user

	public void setUserId(String id) { put("user_id", id); }
	/** Null while nobody has signed up or logged in. */
	public String getUserId_2() { return prefs.getString("user_id", null); }
	public void setUserEmail(String email) { put("user_email", email); }
	public String getUserEmail() { return prefs.getString("user_email", ""); }
	public void setUserFirstName(String name) { put("user_first_name", name); }
	public String getUserFirstName() { return prefs.getString("user_first_name", ""); }
	public void setUserLastName(String name) { put("user_last_name", name); }
	public String getUserLastName() { return prefs.getString("user_last_name", ""); }
	public void setUserName(String name) { put("user_name", name); }
	public String getUserName() { return prefs.getString("user_name", ""); }
	public void setUserPassword(String password) { put("user_password", password); }
	public String getUserPassword() { return prefs.getString("user_password", ""); }
	public void setUserPhotoUrl(String url) { put("user_photo_url", url); }
	public String getUserPhotoUrl() { return prefs.getString("user_photo_url", ""); }
	/** 1 Facebook, 2 email, 0 none. */
	public void setUserLastLoginMethod(int method) { put("user_last_login_method", method); }
	public int getUserLastLoginMethod() { return prefs.getInt("user_last_login_method", 0); }
	public void setSubscribeEmail(String email) { put("subscribe_email", email); }

	/** 1 he, 2 she; SettingsActivity reads "user_gender" itself. */
	public void setGender(int gender) { put("user_gender", gender); }
	public boolean isGenderShe() { return prefs.getInt("user_gender", 1) == 2; }

	public void saveRalnonexToken(String token) { put("token_ralnonex", token); }
	public String getRalnonexToken() { return prefs.getString("token_ralnonex", null); }

	/**
	 * Logs the user out of this phone: the user, the token, the login and upload state, the
	 * downloaded statistics and the contacts go. The tutorial, first-run login step, EULA, call
	 * permission and settings stay.
	 */
	public void clearAll() {
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if ((key.startsWith("user_") || key.startsWith("has_") || key.startsWith("stat_")
					|| key.equals("token_ralnonex") || key.equals("subscribe_email"))
					&& !key.equals("has_call_permission") && !key.equals("has_finished_login")) {
				editor.remove(key);
			}
		}
		editor.commit();
		familyRequests.clear();
		friendRequests.clear();
		friendFamilyDB.removeAllContacts();
	}

	// ---------------------------------------------------------------- flags

	public boolean hasUserFinishedLogin() { return prefs.getBoolean("has_finished_login", false); }
	public void setHasUserFinishedLogin() { put("has_finished_login", true); }
	public boolean isFirstTimeUser() { return prefs.getBoolean("first_time_user", true); }
	public void setIsFirstTimerUser(boolean first) { put("first_time_user", first); }
	public boolean getEulaAccepted() { return prefs.getBoolean("eula_accepted", false); }
	public void setEulaAccepted() { put("eula_accepted", true); }

	/** Only the phone models that ModelValues knows are measured right. */
	public boolean isPhoneTypeSupported(Context context) {
		return ModelValues.isSupportedModel();
	}

	public void checkCallPermission() {
		setHasCallPermission(checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
	}

	/** OutgoingCallReceiver reads "has_call_permission" itself. */
	public void setHasCallPermission(boolean has) { put("has_call_permission", has); }

	public void setIsDemoVersion(boolean demo) {
		RalnonexConfig.DEMO_VERSION = demo;
		put("demo_version", demo);
	}

	public boolean isPrecallAlertTurnedOn() { return prefs.getBoolean("precall_alert", true); }
	public void setPrecallAlertTurnedOn(boolean on) { put("precall_alert", on); }

	public boolean getHasSkipTask() { return prefs.getBoolean("has_skip_task", false); }
	public void setHasSkipTask(boolean has) { put("has_skip_task", has); }
	public boolean getHasUploadTask() { return prefs.getBoolean("has_upload_task", false); }
	public void setHasUploadTask(boolean has) { put("has_upload_task", has); }
	public boolean getHasUpdateNameTask() { return prefs.getBoolean("has_update_name_task", false); }
	public void setHasUpdateNameTask(boolean has) { put("has_update_name_task", has); }
	public boolean getHasUpdateGenderTask() { return prefs.getBoolean("has_update_gender_task", false); }
	public void setHasUpdateGenderTask(boolean has) { put("has_update_gender_task", has); }
	public boolean getHasUpdateC2DMTask() { return prefs.getBoolean("has_update_c2dm_task", false); }
	public void setHasUpdateC2DMTask(boolean has) { put("has_update_c2dm_task", has); }
	public void setHasNewDeviceTask(boolean has) { put("has_new_device_task", has); }

	public String getC2DMRegId() { return prefs.getString("c2dm_reg_id", ""); }
	public void setC2DMRegId(String id) { put("c2dm_reg_id", id); }
	public boolean getC2dmRegistered() { return prefs.getBoolean("c2dm_registered", false); }
	public void setC2dmRegistered(boolean registered) { put("c2dm_registered", registered); }

	// ---------------------------------------------------------------- statistics

	/**
	 * My last week in minutes: total, phone with high exposure, phone with low exposure, headset
	 * (with bluetooth) and speaker.
	 */
	public int[] getMyStatistics(SQLiteDatabase db) {
		int[] week = StatisticsDBInterface.getLastWeekStatistics(db);
		return new int[] { week[1] + week[2] + week[3], week[0], week[1] - week[0], week[2], week[3] };
	}

	public ArrayList<RalnonexContact> getFamilyStatistics() {
		return getContacts(RalnonexContact.CONTACT_TYPE_FAMILY, Integer.MAX_VALUE);
	}

	public ArrayList<RalnonexContact> getFamilyStatistics(int limit) {
		return getContacts(RalnonexContact.CONTACT_TYPE_FAMILY, limit);
	}

	public ArrayList<RalnonexContact> getFriendsStatistics() {
		return getContacts(RalnonexContact.CONTACT_TYPE_FRIEND, Integer.MAX_VALUE);
	}

	public ArrayList<RalnonexContact> getFriendsStatistics(int limit) {
		return getContacts(RalnonexContact.CONTACT_TYPE_FRIEND, limit);
	}

	/** The first contacts of one type, in the order the server sent them. */
	private ArrayList<RalnonexContact> getContacts(int type, int limit) {
		ArrayList<RalnonexContact> contacts = new ArrayList<RalnonexContact>();
		for (RalnonexContact contact : friendFamilyDB.getAll()) {
			if (contact.contactType == type && contacts.size() < limit) {
				contacts.add(contact);
			}
		}
		return contacts;
	}

	/** Replaces all family and friends with the downloaded list. */
	public void setRalnonexContacts(ArrayList<RalnonexContact> contacts) {
		friendFamilyDB.removeAllContacts();
		friendFamilyDB.addAll(contacts);
	}

	public boolean addRalnonexContact(RalnonexContact contact) {
		return friendFamilyDB.addContact(contact);
	}

	/** Requests waiting for my answer, user id to name. */
	public HashMap<String, String> getFamilyRequests() { return familyRequests; }
	public HashMap<String, String> getFriendRequests() { return friendRequests; }
	public void addFamilyRequest(String id, String name) { familyRequests.put(id, name); }
	public void addFriendsRequest(String id, String name) { friendRequests.put(id, name); }
	public void deleteFamilyRequest(String id) { familyRequests.remove(id); }
	public void deleteFriendRequest(String id) { friendRequests.remove(id); }

	/** type is TYPE_FAMILY or TYPE_FRIENDS. */
	public int getTotalTalkTime(String type) { return prefs.getInt("stat_total_talk_time_" + type, 0); }
	public void setTotalTalkTime(String type, int minutes) { put("stat_total_talk_time_" + type, minutes); }
	public int getTotalSavingTime(String type) { return prefs.getInt("stat_total_saving_time_" + type, 0); }
	public void setTotalSavingTime(String type, int minutes) { put("stat_total_saving_time_" + type, minutes); }
	public int getAverageTalkTime(String type) { return prefs.getInt("stat_average_talk_time_" + type, 0); }
	public void setAverageTalkTime(String type, int minutes) { put("stat_average_talk_time_" + type, minutes); }
	public void setAverageExposure(String type, float exposure) { put("stat_average_exposure_" + type, exposure); }

	/** The exposure that fills a whole bar. */
	public float getThreshold() { return prefs.getFloat("stat_threshold", 0); }
	public void setThreshold(float threshold) { put("stat_threshold", threshold); }
	public float getEveryoneExposure() { return prefs.getFloat("stat_everyone_exposure", 0); }
	public void setEveryoneExposure(float exposure) { put("stat_everyone_exposure", exposure); }

	/** Happy below everyone's exposure, sad at the threshold or above, neutral between. */
	public Mood getMoodLevel(double exposure) {
		if (exposure < getEveryoneExposure()) {
			return Mood.HAPPY;
		}
		float threshold = getThreshold();
		return threshold > 0 && exposure >= threshold ? Mood.SAD : Mood.NEUTRAL;
	}

	// ---------------------------------------------------------------- post-call invite

	public InvitePolicy getPostCallInvitePolicy() {
		return InvitePolicy.valueOf(prefs.getString("post_call_invite_policy", InvitePolicy.NotSet.name()));
	}

	public void setPostCallInvitePolicy(InvitePolicy policy) { put("post_call_invite_policy", policy.name()); }
	public String getPostCallInvitePolicyString() { return prefs.getString("post_call_invite_policy_string", ""); }
	public void setPostCallInvitePolicyString(String policy) { put("post_call_invite_policy_string", policy); }
	/** True until the policy task or the invite screen turns it off. */
	public boolean getPostInviteActive() { return prefs.getBoolean("post_invite_active", true); }
	public void setPostInviteActive(boolean active) { put("post_invite_active", active); }
	/** -1 while no invite was shown. */
	public long getLastPostInviteTime() { return prefs.getLong("last_post_invite_time", -1); }

	public void setLastPostInviteTime(long time) {
		prefs.edit().putLong("last_post_invite_time", time).commit();
	}
}
