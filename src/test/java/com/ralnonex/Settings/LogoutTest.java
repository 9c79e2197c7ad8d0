package com.ralnonex.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;
import com.ralnonex.R;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.login.LoginTest;
import com.ralnonex.login.RalnonexLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.AppServerStandIn;

@RunWith(HostRunner.class)
public class LogoutTest {

	private final RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		AppServerStandIn.start();
	}

	@After
	public void stopServer() {
		AppServerStandIn.stop();
	}

	private AppHost loggedOutInSettings() {
		return LoginTest.signUp("ann@example.com", "secret1", "secret1").click(R.id.button_eula_accept)
				.click(R.id.button_overflow).click(R.id.parent_logout).click(R.id.button_confirm_logout);
	}

	@Test
	public void logoutEndsTheSessionClearsTheUserAndOffersLoginAgain() {
		AppHost host = loggedOutInSettings();
		assertTrue(AppServerStandIn.sessions.isEmpty());
		assertNull(app.getUserId_2());
		assertNull(app.getRalnonexToken());
		assertEquals(app.getString(R.string.setting_title_login), ((TextView) host.view(R.id.parent_logout)).getText().toString());
		host.click(R.id.parent_logout);
		assertTrue(host.current() instanceof RalnonexLoginActivity);
	}

	@Test
	public void leavingSettingsAfterLogoutStoresNoNameToUpload() {
		loggedOutInSettings().back();
		assertFalse(app.getHasUploadTask());
		assertFalse(app.getHasUpdateNameTask());
	}
}
