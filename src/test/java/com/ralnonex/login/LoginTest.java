package com.ralnonex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;
import com.ralnonex.MainActivity;
import com.ralnonex.R;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.UIDataUpdater;
import com.ralnonex.Settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppServerStandIn;

@RunWith(HostRunner.class)
public class LoginTest {

	private final RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		AppServerStandIn.start();
	}

	@After
	public void stopServer() {
		AppServerStandIn.stop();
	}

	/** From a fresh install, through the tutorial, the login screen's sign-up form sent as given. */
	public static AppHost signUp(String email, String password, String retype) {
		AppHost host = new AppHost().launch().run(4000);
		((ViewPager) host.view(R.id.pager)).setCurrentItem(3);
		host.settle().click(R.id.tut_finish_btn).click(R.id.btn_sign_up);
		return fillSignUp(host, email, password, retype);
	}

	private static AppHost fillSignUp(AppHost host, String email, String password, String retype) {
		type(host, R.id.first_name, "Ann");
		type(host, R.id.last_name, "Lee");
		type(host, R.id.sign_up_email, email);
		type(host, R.id.sign_up_password, password);
		type(host, R.id.sign_up_password_retype, retype);
		return host.click(R.id.sign_up_she_layout).click(R.id.sign_up_btn);
	}

	static void type(AppHost host, int id, String text) {
		((EditText) host.view(id)).setText(text);
	}

	/** Signed up and logged out again in Settings; Settings shows its login entry. */
	private static AppHost signedUpAndLoggedOut(String email, String password) {
		AppHost host = signUp(email, password, password).click(R.id.button_eula_accept);
		return host.click(R.id.button_overflow).click(R.id.parent_logout).click(R.id.button_confirm_logout);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private String text(int id) {
		return app.getString(id);
	}

	@Test
	public void signUpCreatesTheUserAndLogsIn() {
		AppHost host = signUp("ann@example.com", "secret1", "secret1");
		AppServerStandIn.User user = AppServerStandIn.users.get("ann@example.com");
		assertEquals("Ann Lee", user.name);
		assertEquals("she", user.gender);
		assertEquals("secret1", user.password);
		assertTrue(UIDataUpdater.isUserLoggedInWithEmail(app));
		assertTrue(app.isGenderShe());
		assertEquals(user.id, AppServerStandIn.sessions.get(app.getRalnonexToken()).user);
		assertTrue(host.current() instanceof MainActivity);
	}

	@Test
	public void signUpRefusesShortOrDifferingPasswordsBeforeAnyRequest() {
		AppHost host = signUp("ann@example.com", "abc12", "abc12");
		assertEquals(text(R.string.password_invalid), toast());
		fillSignUp(host, "ann@example.com", "secret1", "secret2");
		assertEquals(text(R.string.password_dont_match), toast());
		assertTrue(host.current() instanceof RalnonexSignUpActivity);
		assertTrue(AppServerStandIn.users.isEmpty());
	}

	@Test
	public void signUpWithARegisteredEmailSaysSo() {
		AppHost host = signedUpAndLoggedOut("ann@example.com", "secret1").click(R.id.parent_logout).click(R.id.btn_sign_up);
		fillSignUp(host, "ann@example.com", "secret9", "secret9");
		assertEquals(text(R.string.email_has_registered), toast());
		assertFalse(UIDataUpdater.isUserLoggedIn(app));
		assertEquals("secret1", AppServerStandIn.users.get("ann@example.com").password);
	}

	@Test
	public void signInWithTheRightPasswordLogsInAndStoresTheUser() {
		AppHost host = signedUpAndLoggedOut("ann@example.com", "secret1");
		assertNull(app.getUserId_2());
		host.click(R.id.parent_logout).click(R.id.btn_sign_in);
		type(host, R.id.sign_in_email, "ann@example.com");
		type(host, R.id.sign_in_password, "secret1");
		host.click(R.id.sign_in_btn);
		assertTrue(host.current() instanceof SettingsActivity);
		assertEquals("Ann Lee", app.getUserName());
		assertTrue(app.isGenderShe());
		assertEquals("ann@example.com", AppServerStandIn.sessions.get(app.getRalnonexToken()).user);
		assertTrue(UIDataUpdater.isUserLoggedInWithEmail(app));
	}

	@Test
	public void signingInAgainFromSettingsLeadsBackToTheMainScreenSignedIn() {
		AppHost host = signedUpAndLoggedOut("ann@example.com", "secret1").click(R.id.parent_logout).click(R.id.btn_sign_in);
		type(host, R.id.sign_in_email, "ann@example.com");
		type(host, R.id.sign_in_password, "secret1");
		host.click(R.id.sign_in_btn);
		assertEquals(text(R.string.setting_title_logout), ((TextView) host.view(R.id.parent_logout)).getText().toString());
		host.back().run(1000);
		assertTrue(host.current() instanceof MainActivity);
		assertTrue(UIDataUpdater.isUserLoggedInWithEmail(app));
	}

	@Test
	public void signInWithAWrongPasswordFails() {
		AppHost host = signedUpAndLoggedOut("ann@example.com", "secret1").click(R.id.parent_logout).click(R.id.btn_sign_in);
		type(host, R.id.sign_in_email, "ann@example.com");
		type(host, R.id.sign_in_password, "secret2");
		host.click(R.id.sign_in_btn);
		assertEquals(text(R.string.login_fail), toast());
		assertTrue(host.current() instanceof RalnonexSignInActivity);
		assertFalse(UIDataUpdater.isUserLoggedIn(app));
	}

	@Test
	public void forgotPasswordIsSentOnlyForAKnownEmail() {
		AppHost host = signedUpAndLoggedOut("ann@example.com", "secret1").click(R.id.parent_logout).click(R.id.btn_sign_in);
		host.click(R.id.text_view_forget_password);
		type(host, R.id.edittext_insert_email, "ann@example.com");
		host.click(R.id.btn_insert_email_ok);
		assertEquals(text(R.string.forget_pwd_email_sent), toast());
		assertEquals("[ann@example.com: password reset]", AppServerStandIn.mails.toString());
		host.click(R.id.text_view_forget_password);
		type(host, R.id.edittext_insert_email, "bob@example.com");
		host.click(R.id.btn_insert_email_ok);
		assertEquals(text(R.string.forget_pwd_email_not_exist), toast());
	}

	/** From a fresh install, through the tutorial, the login screen's Facebook button. */
	private static AppHost loginWithFacebook() throws InterruptedException {
		AppHost host = new AppHost().launch().run(4000);
		((ViewPager) host.view(R.id.pager)).setCurrentItem(3);
		host.settle().click(R.id.tut_finish_btn).click(R.id.btn_fb_login);
		// the Graph request and its callback run on a background thread, as in the SDK
		for (int i = 0; i < 100 && !host.current().isFinishing(); i++) {
			Thread.sleep(50);
		}
		return host.settle();
	}

	@Test
	public void facebookLoginStoresTheUserAndRegistersIt() throws InterruptedException {
		AppHost host = loginWithFacebook();
		AppServerStandIn.User user = AppServerStandIn.users.get("100004217");
		assertEquals("dana.tester@example.com", user.email);
		assertEquals("Dana Tester", user.name);
		assertEquals("she", user.gender);
		assertEquals("Dana Tester", app.getUserName());
		assertTrue(UIDataUpdater.isUserLoggedInWithFacebook(app));
		assertEquals(user.id, AppServerStandIn.sessions.get(app.getRalnonexToken()).user);
		assertTrue(host.current() instanceof MainActivity);
	}

	@Test
	public void anInvalidSessionOfAFacebookUserAlsoClosesTheFacebookSession() throws InterruptedException {
		AppHost host = loginWithFacebook();
		// the server has lost its users: the statistics download meets "invalid"
		AppServerStandIn.stop();
		AppServerStandIn.start();
		host.click(R.id.button_eula_accept);
		assertFalse(UIDataUpdater.isUserLoggedIn(app));
		assertFalse(Session.getActiveSession().isOpened());
	}

	@Test
	public void skipSendsTheDeviceBlock() {
		AppHost host = new AppHost().launch().run(4000);
		((ViewPager) host.view(R.id.pager)).setCurrentItem(3);
		host.settle().click(R.id.tut_finish_btn).click(R.id.btn_skip);
		assertTrue(host.current() instanceof MainActivity);
		assertTrue(AppServerStandIn.devices.get("").skipped);
		assertEquals(AppHost.PHONE_MODEL, AppServerStandIn.devices.get("").info.optString("model"));
		assertFalse(app.getHasSkipTask());
	}

	@Test
	public void aFailedSkipIsSentAgainFromTheMainScreen() {
		AppServerStandIn.stop();
		AppHost host = new AppHost().launch().run(4000);
		((ViewPager) host.view(R.id.pager)).setCurrentItem(3);
		host.settle().click(R.id.tut_finish_btn).click(R.id.btn_skip).click(R.id.button_eula_accept);
		assertTrue(app.getHasSkipTask());
		AppServerStandIn.start();
		host.click(R.id.button_overflow).back();
		assertTrue(AppServerStandIn.devices.get("").skipped);
		assertFalse(app.getHasSkipTask());
	}

	@Test
	public void aSessionTheServerCallsInvalidLogsOutEvenWithoutTheLoginScreen() {
		// signed in by an earlier run of the app; the server no longer knows the user
		app.setUserId("gone@example.com");
		app.setUserPassword("secret1");
		app.setUserLastLoginMethod(2);
		app.saveRalnonexToken("token-of-an-earlier-run");
		new AppHost().launchAsReturningUser();
		assertNull(app.getUserId_2());
		assertFalse(UIDataUpdater.isUserLoggedIn(app));
		assertEquals(text(R.string.session_invalid), toast());
	}
}
