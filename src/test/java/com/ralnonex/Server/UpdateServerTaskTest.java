package com.ralnonex.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;
import com.ralnonex.R;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.login.LoginTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.AppServerStandIn;

@RunWith(HostRunner.class)
public class UpdateServerTaskTest {

	private final RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		AppServerStandIn.start();
	}

	@After
	public void stopServer() {
		AppServerStandIn.stop();
	}

	/** Signed up, registered with the push service, then Settings: a new name and he. */
	private AppHost renamingInSettings() {
		AppHost host = LoginTest.signUp("ann@example.com", "secret1", "secret1").click(R.id.button_eula_accept);
		host.click(R.id.button_overflow).click(R.id.parent_profile);
		((EditText) host.view(R.id.edittext_setting_your_name)).setText("Ann Smith");
		return host.click(R.id.he_layout);
	}

	@Test
	public void theChangedNameAndGenderAndThePushIdReachTheServer() {
		renamingInSettings().back();
		AppServerStandIn.User user = AppServerStandIn.users.get("ann@example.com");
		assertEquals(app.getC2DMRegId(), user.pushRegId);
		assertEquals("Ann Smith", user.name);
		assertEquals("he", user.gender);
		assertFalse(app.getHasUploadTask());
	}

	@Test
	public void anExpiredTokenIsRenewedAndTheUploadSentAgain() {
		AppHost host = renamingInSettings();
		String expired = app.getRalnonexToken();
		AppServerStandIn.clockAheadMillis = 2 * 24 * 3600 * 1000L;
		host.back();
		assertEquals("Ann Smith", AppServerStandIn.users.get("ann@example.com").name);
		assertFalse(app.getHasUploadTask());
		assertNotEquals(expired, app.getRalnonexToken());
		assertEquals("ann@example.com", AppServerStandIn.sessions.get(app.getRalnonexToken()).user);
	}
}
