package com.ralnonex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.Request;
import com.ralnonex.Engage.FacebookActivity;
import com.ralnonex.Server.AppServer;
import com.ralnonex.Service.DB.StatisticsDBInterface;
import com.ralnonex.Service.Statistics.CallStatistics;
import com.ralnonex.login.LoginTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.UUID;

import standin.AppServerStandIn;

@RunWith(HostRunner.class)
public class MainScreenTest {

	private static final String ME = "ann@example.com";
	private final RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		AppServerStandIn.start();
		Request.FEED_POSTS.clear();
	}

	@After
	public void stopServer() {
		AppServerStandIn.stop();
	}

	/** Another user of the app; with a type, in my family or friends. */
	public static AppServerStandIn.User person(String email, String name, String type) {
		AppServerStandIn.User user = new AppServerStandIn.User(email);
		user.email = email;
		user.name = name;
		AppServerStandIn.users.put(email, user);
		if (type != null) {
			AppServerStandIn.contacts.add(new AppServerStandIn.Contact(email, ME, type));
		}
		return user;
	}

	/** A call of another user, uploaded as that user's app does (endcall.php). */
	public static void call(String user, int talkSeconds, int redSeconds) throws Exception {
		JSONObject call = new JSONObject().put("cid", UUID.randomUUID().toString()).put("user_id", user)
				.put("talk_time", talkSeconds).put("red_time", redSeconds)
				.put("red_absorbed_earpiece_time", redSeconds).put("time", System.currentTimeMillis());
		assertTrue(AppServer.updateEndCall(call.toString()));
	}

	/** A call of mine at the ear, kept on the phone and uploaded as the call service does. */
	void myCall(int talkSeconds, int redSeconds) {
		CallStatistics call = new CallStatistics(System.currentTimeMillis());
		call.callDuration = call.earpiecePeriod = talkSeconds;
		call.redPeriod = call.absorbedRedPeriod = call.absorbedRedEarpicePeriod = redSeconds;
		call.audioRouteTypes = "Earpiece";
		StatisticsDBInterface.aggregateData(app, call);
		assertTrue(AppServer.updateEndCall(null, call, UUID.randomUUID().toString(), app, 0.0, 0.0, app));
	}

	public static AppHost tab(AppHost host, int tab) {
		((TabHost) host.view(android.R.id.tabhost)).setCurrentTab(tab);
		return host.settle();
	}

	public static String text(AppHost host, int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** The row of the list whose name reads name. */
	static View row(AppHost host, int list, String name) {
		ListView view = host.view(list);
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.textView_person_name)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** The outside screen the app asked for last (the host follows only the app's own). */
	public static Intent startedOutside(AppHost host) {
		shadowOf(host.current()).getNextStartedActivityForResult();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Picks an entry of the share list. */
	static AppHost share(AppHost host, int item) {
		host.click(R.id.button_share);
		((AlertDialog) host.dialog()).getListView().performItemClick(null, item, item);
		return host;
	}

	private String string(int id) {
		return app.getString(id);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void statisticsTheServerMadeFromUploadedCallsFillTheTabsAndMyHeader() throws Exception {
		AppHost host = LoginTest.signUp(ME, "secret1", "secret1");
		person("bob@example.com", "Bob", "family");
		call("bob@example.com", 1200, 600);
		person("cat@example.com", "Cat", "friend");
		call("cat@example.com", 300, 0);
		myCall(600, 60);
		host.click(R.id.button_eula_accept);
		// everyone: 660 s red of 2100 s talk; high exposure (the threshold) twice that
		assertEquals(660f / 2100, app.getEveryoneExposure(), 1e-4);
		assertEquals(2 * 660f / 2100, app.getThreshold(), 1e-4);
		// me: 1 of 10 minutes red, below everyone
		assertEquals("10", text(host, R.id.textview_talk_time_total));
		assertEquals(R.drawable.avatar_her_happy, shadowOf(((ImageView) host.view(R.id.imageview_avatar_me)).getDrawable()).getCreatedFromResId());
		assertEquals(string(R.string.tooltip_avatar_happy), ReflectionHelpers.getField(host.view(R.id.imageview_me_bubble), "text"));
		int everybody = host.view(R.id.imageview_everybody_radiation).getLayoutParams().width;
		int mine = host.view(R.id.imageview_my_radiation).getLayoutParams().width;
		assertEquals(0.5, (double) everybody / Math.round(0.3 * host.current().getWindowManager().getDefaultDisplay().getWidth()), 0.02);
		assertEquals(0.1 / (660.0 / 2100), (double) mine / everybody, 0.02);

		tab(host, MainActivity.POS_FAMILY);
		assertEquals("20", text(host, R.id.family_general_stats_data));
		View bob = row(host, R.id.family_list_view, "Bob");
		assertEquals("20", ((TextView) bob.findViewById(R.id.textview_individual_talktime)).getText().toString());
		assertEquals(View.VISIBLE, bob.findViewById(R.id.imageview_individual_radiation).getVisibility());

		tab(host, MainActivity.POS_FRIENDS);
		assertEquals("5", text(host, R.id.friends_general_stats_data));
		View cat = row(host, R.id.friends_list_view, "Cat");
		assertEquals("5", ((TextView) cat.findViewById(R.id.textview_individual_talktime)).getText().toString());
		assertEquals(View.INVISIBLE, cat.findViewById(R.id.imageview_individual_radiation).getVisibility());
	}

	@Test
	public void aFamilyRequestAcceptedAddsThePersonAndAnIgnoredFriendRequestGoes() throws Exception {
		AppHost host = LoginTest.signUp(ME, "secret1", "secret1");
		person("dan@example.com", "Dan", null);
		call("dan@example.com", 600, 0);
		AppServerStandIn.invitations.add(new AppServerStandIn.Invitation("dan@example.com", ME, "family"));
		person("eve@example.com", "Eve", null);
		AppServerStandIn.invitations.add(new AppServerStandIn.Invitation("eve@example.com", ME, "friend"));
		host.click(R.id.button_eula_accept);

		tab(host, MainActivity.POS_FAMILY);
		assertEquals(string(R.string.family_request), text(host, R.id.text_view_request_title_family_empty_case));
		assertEquals("Dan", text(host, R.id.name_entry_family_empty_case));
		host.click(R.id.button_accept_family_empty_case);
		assertEquals(string(R.string.toast_request_accepted), ShadowToast.getTextOfLatestToast());
		assertEquals(1, AppServerStandIn.contacts.size());
		assertTrue(app.getFamilyRequests().isEmpty());
		assertEquals("10", ((TextView) row(host, R.id.family_list_view, "Dan").findViewById(R.id.textview_individual_talktime)).getText().toString());
		assertEquals(View.GONE, host.view(R.id.family_invitation_container).getVisibility());

		tab(host, MainActivity.POS_FRIENDS);
		assertEquals("Eve", text(host, R.id.name_entry_friends_empty_case));
		host.click(R.id.button_ignore_friends_empty_case);
		assertEquals(string(R.string.toast_request_ignored), ShadowToast.getTextOfLatestToast());
		assertTrue(AppServerStandIn.invitations.isEmpty());
		assertTrue(app.getFriendRequests().isEmpty());
		assertEquals(View.GONE, host.view(R.id.friends_invitation_container_empty_case).getVisibility());
	}

	@Test
	public void theShareListSendsTheLinkByFacebookTwitterMailAndMessage() throws Exception {
		AppHost host = LoginTest.signUp(ME, "secret1", "secret1").click(R.id.button_eula_accept);
		share(host, 0).settle();
		assertTrue(host.current() instanceof FacebookActivity);
		String post = string(R.string.invite_friend_facebook_content) + " " + string(R.string.invite_link_facebook);
		assertEquals(post, text(host, R.id.textedit_facebook_share_message));
		host.click(R.id.button_facebook_ok);
		for (int i = 0; i < 100 && Request.FEED_POSTS.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(post, Request.FEED_POSTS.get(0).getString("message"));
		assertTrue(host.settle().current() instanceof MainActivity);

		Intent tweet = startedOutside(share(host, 1));
		assertEquals(Uri.parse("https://twitter.com/intent/tweet?text="
				+ String.format(string(R.string.invite_friend_twitter_content), string(R.string.invite_link_twitter))), tweet.getData());

		Intent mail = startedOutside(share(host, 2)).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith(string(R.string.invite_link_email_main)));

		Intent sms = startedOutside(share(host, 3));
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(String.format(string(R.string.invite_friend_sms_content), string(R.string.invite_link_sms)), sms.getStringExtra("sms_body"));
	}

	private AppHost returningUser() {
		// a store that opens market:// links
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralnonex")), store);
		return new AppHost().launchAsReturningUser();
	}

	/** The main screen left for Settings and back: one more counted launch. */
	private static AppHost again(AppHost host) {
		return host.click(R.id.button_overflow).back();
	}

	@Test
	public void theRateDialogComesAfterTheSeventhCountedLaunchAndRateOpensTheStore() {
		AppHost host = returningUser();
		for (int i = 0; i < 6; i++) {
			again(host);
		}
		assertNull(host.dialog());
		again(host);
		assertNotNull(host.view(R.id.button_rate_us_yes));
		host.view(R.id.button_rate_us_yes).performClick();
		assertEquals(Uri.parse("market://details?id=com.ralnonex"), startedOutside(host).getData());
		host.settle();
		assertNull(host.dialog());
		again(host);
		assertNull(host.dialog());
	}

	@Test
	public void thePushRegistrationIsUploadedAndAnInvitationArrivesAsAPush() throws Exception {
		AppHost host = LoginTest.signUp(ME, "secret1", "secret1").click(R.id.button_eula_accept);
		AppServerStandIn.User me = AppServerStandIn.users.get(ME);
		assertNotNull(app.getC2DMRegId());
		assertEquals(app.getC2DMRegId(), me.pushRegId);
		assertFalse(app.getHasUploadTask());

		tab(host, MainActivity.POS_FAMILY);
		AppServerStandIn.invite(person("dan@example.com", "Dan", null), "family", new JSONArray().put(ME));
		host.settle();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Dan " + string(R.string.wants_to_be_your_family), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Dan", text(host, R.id.name_entry_family_empty_case));
	}

	@Test
	public void aPhoneWithoutAGoogleAccountIsAskedToAddOne() {
		AppHost host = LoginTest.signUp(ME, "secret1", "secret1").click(R.id.button_eula_accept);
		// the push service's answer to the registration on a phone with no Google account
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("error", "ACCOUNT_MISSING"));
		host.settle();
		assertEquals(string(R.string.pls_add_google_account), ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void showMoreBringsTheNextFamilyMembersIntoTheList() throws Exception {
		AppHost host = LoginTest.signUp(ME, "secret1", "secret1");
		for (int i = 0; i < 12; i++) {
			person("p" + i + "@example.com", "Person " + i, "family");
		}
		tab(host.click(R.id.button_eula_accept), MainActivity.POS_FAMILY);
		ListView list = host.view(R.id.family_list_view);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(String.format(string(R.string.show_10_more), 2), text(host, R.id.family_textview_show_10_more));
		host.click(R.id.family_textview_show_10_more);
		assertEquals(12, ((ListView) host.view(R.id.family_list_view)).getAdapter().getCount());
		assertEquals(View.GONE, host.view(R.id.family_textview_show_10_more).getVisibility());
	}

	@Test
	public void anExpiredTokenIsRenewedAndTheStatisticsStillCome() throws Exception {
		AppHost host = LoginTest.signUp(ME, "secret1", "secret1");
		String token = app.getRalnonexToken();
		person("bob@example.com", "Bob", "family");
		AppServerStandIn.clockAheadMillis = 2 * 24 * 3600 * 1000L;
		tab(host.click(R.id.button_eula_accept), MainActivity.POS_FAMILY);
		assertFalse(token.equals(app.getRalnonexToken()));
		assertNotNull(row(host, R.id.family_list_view, "Bob"));
	}

	@Test
	public void aPushMessageAlsoRefreshesTheStatisticsInALaterVisitOfTheMainScreen() throws Exception {
		AppHost host = LoginTest.signUp(ME, "secret1", "secret1").click(R.id.button_eula_accept);
		host.click(R.id.button_overflow).back();
		AppServerStandIn.invite(person("dan@example.com", "Dan", null), "friend", new JSONArray().put(ME));
		host.settle();
		assertEquals("Dan", app.getFriendRequests().get("dan@example.com"));
	}

	@Test
	public void inChinaTheShareButtonSendsThePlainTextWithTheLink() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		try {
			AppHost host = LoginTest.signUp(ME, "secret1", "secret1").click(R.id.button_eula_accept);
			host.view(R.id.button_share).performClick();
			Intent text = startedOutside(host).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(String.format(string(R.string.about_tell_a_friend_body), string(R.string.invite_link_email_main)),
					text.getStringExtra(Intent.EXTRA_TEXT));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void noThanksHidesTheRateDialogForGood() {
		AppHost host = returningUser();
		for (int i = 0; i < 7; i++) {
			again(host);
		}
		host.click(R.id.button_rate_us_no);
		assertNull(host.dialog());
		again(host);
		assertNull(host.dialog());
	}
}
