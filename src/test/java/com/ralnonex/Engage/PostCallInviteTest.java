package com.ralnonex.Engage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.text.Html;
import android.view.KeyEvent;

import com.facebook.Request;
import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;
import com.ralnonex.MainActivity;
import com.ralnonex.MainScreenTest;
import com.ralnonex.R;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.Service.RelaunchHappyMomentDialogService;
import com.ralnonex.invite.InviteTest;
import com.ralnonex.login.LoginTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AppServerStandIn;

@RunWith(HostRunner.class)
public class PostCallInviteTest {

	private static final String ME = "ann@example.com";
	private final RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		AppServerStandIn.start();
		InviteTest.phoneBook();
		Request.FEED_POSTS.clear();
	}

	@After
	public void stopServer() {
		AppServerStandIn.stop();
	}

	/** Signed up, the share policy the server keeps for me fetched; on the main screen. */
	private AppHost signedUp(String sharePolicy, boolean googleAccount) {
		if (googleAccount) {
			InviteTest.account(ME);
		}
		AppHost host = LoginTest.signUp(ME, "secret1", "secret1");
		AppServerStandIn.users.get(ME).sharePolicy = sharePolicy;
		return host.click(R.id.button_eula_accept);
	}

	/** Seven people with email in the phone book (Carl 555-0100 to Jon 555-0106), those named starred; their contact ids. */
	private static Map<String, Long> phoneBook(String... starred) {
		Map<String, Long> ids = new HashMap<String, Long>();
		String[] names = { "Carl", "Dina", "Fay", "Gus", "Hal", "Ivy", "Jon" };
		for (int i = 0; i < names.length; i++) {
			ids.put(names[i], InviteTest.contact(names[i], names[i].toLowerCase() + "@example.com", "555-010" + i, Arrays.asList(starred).contains(names[i])));
		}
		return ids;
	}

	/** The phone book with Fay starred, Carl called last, Dina twice before. */
	private void phoneBookAndCalls() {
		phoneBook("Fay");
		long now = System.currentTimeMillis();
		call("555-0100", "Carl", now - 3600000);
		call("555-0101", "Dina", now - 7200000);
		call("555-0101", "Dina", now - 10800000);
	}

	private void call(String number, String name, long date) {
		ContentValues call = new ContentValues();
		call.put(Calls.NUMBER, number);
		call.put(Calls.CACHED_NAME, name);
		call.put(Calls.DATE, date);
		app.getContentResolver().insert(Calls.CONTENT_URI, call);
	}

	/** The screen as the call service starts it after a call. */
	private AppHost afterACall(AppHost host, int secondsAfterFeedback) {
		app.startActivity(new Intent(app, PostCallInviteActivity.class).putExtra("afterFeedbackTime", secondsAfterFeedback)
				.putExtra("afterAlertTime", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		return host.settle();
	}

	/** The Back key on the dialog (its key listener answers it). */
	private static AppHost backKey(AppHost host) {
		host.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return host.settle();
	}

	private static final int[] NAMES = { R.id.name1, R.id.name2, R.id.name3, R.id.name4, R.id.name5, R.id.name6 };

	private static List<String> shown(AppHost host) {
		List<String> names = new ArrayList<String>();
		for (int id : NAMES) {
			names.add(MainScreenTest.text(host, id));
		}
		return names;
	}

	/** The last start of the relaunch service, or null. */
	private Intent relaunchStarted() {
		Intent relaunch = null;
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			relaunch = service.getComponent() != null && service.getComponent().getClassName()
					.equals(RelaunchHappyMomentDialogService.class.getName()) ? service : relaunch;
		}
		return relaunch;
	}

	private static List<String> invited() {
		List<String> to = new ArrayList<String>();
		for (AppServerStandIn.Invitation invitation : AppServerStandIn.invitations) {
			to.add(invitation.to);
		}
		return to;
	}

	private static List<String> emails(List<String> names) {
		List<String> emails = new ArrayList<String>();
		for (String name : names) {
			emails.add(name.toLowerCase() + "@example.com");
		}
		return emails;
	}

	@Test
	public void afterACallTheChosenContactsAreInvitedByEmail() {
		AppHost host = signedUp("Share_Invite_Post_Feedback", true);
		phoneBookAndCalls();
		afterACall(host, 150);
		List<String> names = shown(host);
		assertEquals("[Carl, Fay, Dina]", names.subList(0, 3).toString());
		host.click(R.id.happy_moment_avatar3);
		names.remove("Dina");
		host.click(R.id.happy_moment_button);
		assertEquals(emails(names), invited());
		assertTrue(host.current() instanceof MainActivity);
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void withoutAGoogleAccountTheInvitationGoesThroughTheMailApp() {
		AppHost host = signedUp("Share_Invite_Post_Feedback", false);
		phoneBookAndCalls();
		afterACall(host, 150);
		List<String> names = shown(host);
		host.view(R.id.happy_moment_button).performClick();
		Intent mail = MainScreenTest.startedOutside(host).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(emails(names).toArray(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(Html.fromHtml(String.format(app.getString(R.string.about_tell_a_friend_body),
				app.getString(R.string.happy_moment_post_nouserid_link))).toString(), mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertTrue(AppServerStandIn.invitations.isEmpty());
	}

	@Test
	public void aSharePolicyPostsTheMinutesOnFacebook() throws InterruptedException {
		AppHost host = signedUp("Share_Post_Feedback", true);
		afterACall(host, 150);
		assertEquals(app.getString(R.string.happy_moment_button_share), MainScreenTest.text(host, R.id.happy_moment_button));
		host.click(R.id.happy_moment_button);
		assertTrue(host.current() instanceof FacebookActivity);
		host.click(R.id.button_facebook_ok);
		for (int i = 0; i < 100 && Request.FEED_POSTS.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(String.format(app.getString(R.string.happy_moment_message_share_post_feedback), 3) + " "
				+ app.getString(R.string.happy_moment_post_feedback_link), Request.FEED_POSTS.get(0).getString("message"));
	}

	@Test
	public void tooFewContactsForAnInviteTurnTheDialogIntoAFacebookShare() {
		AppHost host = signedUp("Share_Invite_Post_Feedback", true);
		InviteTest.contact("Carl", "carl@example.com", null, false);
		afterACall(host, 150);
		assertEquals(app.getString(R.string.happy_moment_button_share), MainScreenTest.text(host, R.id.happy_moment_button));
	}

	@Test
	public void tooFewContactsForAnInviteOnlyPolicyShowNothingAndBringNothingBack() {
		AppHost host = signedUp("Share_Invite_Feedback", true);
		InviteTest.contact("Carl", "carl@example.com", null, false);
		afterACall(host, 150);
		assertNull(host.dialog());
		assertTrue(host.current() instanceof MainActivity);
		assertNull(relaunchStarted());
	}

	@Test
	public void theLastCallerLeadsThreeFavouritesAndEveryoneShownKeepsTheirContactId() {
		AppHost host = signedUp("Share_Invite_Post_Feedback", true);
		Map<String, Long> ids = phoneBook("Fay", "Gus", "Hal");
		// Carl called last, and before that too
		call("555-0100", "Carl", System.currentTimeMillis() - 3600000);
		call("555-0100", "Carl", System.currentTimeMillis() - 7200000);
		afterACall(host, 150);
		PostCallInviteActivity invite = (PostCallInviteActivity) host.current();
		List<String> shown = shown(host);
		assertEquals("Carl", shown.get(0));
		assertTrue(invite.contactAssignment.startsWith(PostCallInviteActivity.CONTACT_ASSIGNMENT_LASTCALL));
		// two of the six are picked at random from the rest of the phone book
		for (int i = 0; i < shown.size(); i++) {
			assertEquals(String.valueOf(ids.get(shown.get(i))), invite.idStrings.get(i));
		}
	}

	@Test
	public void theDialogComesAtMostOnceAWeekAndNotAfterItsSecondTime() {
		AppHost host = signedUp("Share_Invite_Post_Feedback", true);
		phoneBookAndCalls();
		assertNotNull(afterACall(host, 150).dialog());
		backKey(host);
		assertNull(afterACall(host, 150).dialog());
		assertTrue(host.current() instanceof MainActivity);
		// a week later
		app.setLastPostInviteTime(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		assertNotNull(afterACall(host, 150).dialog());
		backKey(host);
		app.setLastPostInviteTime(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		assertNull(afterACall(host, 150).dialog());
	}

	@Test
	public void aDisabledPolicyShowsNothing() {
		AppHost host = signedUp("Share_Disabled", true);
		phoneBookAndCalls();
		assertNull(afterACall(host, 150).dialog());
		assertTrue(host.current() instanceof MainActivity);
	}

	@Test
	public void aDialogLeftOpenComesBackWhenTheUserIsBackAndInvitesThePeopleItShowed() {
		AppHost host = signedUp("Share_Invite_Post_Feedback", true);
		phoneBookAndCalls();
		afterACall(host, 150).click(R.id.happy_moment_avatar3);
		List<String> names = shown(host);
		// another screen comes over it
		app.startActivity(new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		host.settle();
		Robolectric.buildService(RelaunchHappyMomentDialogService.class, relaunchStarted()).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		host.settle();
		assertEquals(names, shown(host));
		host.click(R.id.happy_moment_button);
		names.remove("Dina");
		assertEquals(emails(names), invited());
	}
}
