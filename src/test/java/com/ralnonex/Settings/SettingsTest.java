package com.ralnonex.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;
import com.ralnonex.R;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.RalnonexConfig;
import com.ralnonex.login.LoginTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AppServerStandIn;

@RunWith(HostRunner.class)
public class SettingsTest {

	private final RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		AppServerStandIn.start();
	}

	@After
	public void stopServer() {
		AppServerStandIn.stop();
	}

	/** Signed up, then Settings from the main screen's overflow. */
	private static AppHost settings() {
		return LoginTest.signUp("ann@example.com", "secret1", "secret1").click(R.id.button_eula_accept).click(R.id.button_overflow);
	}

	/** Clicks each view and returns the data of the intents sent to other apps. */
	private static List<String> sent(AppHost host, int... ids) {
		List<String> data = new ArrayList<String>();
		for (int id : ids) {
			host.click(id);
			Intent intent = host.outside.get(host.outside.size() - 1);
			if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
				intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			data.add(intent.getAction() + " " + intent.getData());
		}
		return data;
	}

	@Test
	public void aboutShowsTheVersionAndRateOpensTheStore() {
		AppHost host = settings().click(R.id.parent_about);
		assertEquals("1.0", ((TextView) host.view(R.id.textview_app_version)).getText().toString());
		assertEquals("[android.intent.action.VIEW market://details?id=com.ralnonex]", sent(host, R.id.textview_setting_rate_app).toString());
	}

	@Test
	public void theAlertChoicesAreKeptWhereTheServiceReadsThem() {
		AppHost host = settings().click(R.id.parent_precall_alert).click(R.id.checkbox_settings_precall_alert);
		host.click(R.id.parent_alert).click(R.id.textview_setting_vibrate);
		assertFalse(app.isPrecallAlertTurnedOn());
		assertEquals(SettingsActivity.ALERT_TYPE_VIBRATE, PreferenceManager.getDefaultSharedPreferences(app).getInt("alert_type", 0));
		host.click(R.id.textview_setting_none);
		assertEquals(SettingsActivity.ALERT_TYPE_NONE, PreferenceManager.getDefaultSharedPreferences(app).getInt("alert_type", 0));
		host.back().click(R.id.button_overflow);
		assertFalse(((CheckBox) host.view(R.id.checkbox_settings_precall_alert)).isChecked());
	}

	@Test
	public void unsubscribingTellsTheServerAndKeepsTheCheckbox() {
		AppHost host = settings().click(R.id.parent_subscribe).click(R.id.checkbox_settings_subscribe);
		assertFalse(AppServerStandIn.users.get("ann@example.com").subscribed);
		host.back().click(R.id.button_overflow);
		assertFalse(((CheckBox) host.view(R.id.checkbox_settings_subscribe)).isChecked());
		host.click(R.id.checkbox_settings_subscribe);
		assertTrue(AppServerStandIn.users.get("ann@example.com").subscribed);
	}

	@Test
	public void helpAndLegalOpenTheirPagesAndTheSupportMail() {
		AppHost host = settings().click(R.id.parent_help);
		assertEquals("[android.intent.action.VIEW " + SettingsActivity.YOUTUBE_URL + ", android.intent.action.VIEW " + SettingsActivity.SUPPORT_FRUM_URL
				+ ", android.intent.action.VIEW " + SettingsActivity.FAQ_URL + ", android.intent.action.SENDTO mailto:" + SettingsActivity.SUPPORT_EMAIL_ADDRESS + "]",
				sent(host, R.id.whatchVideo, R.id.go_suport_forum, R.id.go_faq, R.id.support_mail).toString());
		host.click(R.id.parent_legal);
		assertEquals("[android.intent.action.VIEW " + SettingsActivity.AGREEMENT_URL + "]", sent(host, R.id.go_agreement).toString());
	}

	@Test
	public void theDemoSwitchTypedAsANameFlipsTheDemoVersionAndKeepsTheName() {
		AppHost host = settings().click(R.id.parent_profile);
		EditText name = host.view(R.id.edittext_setting_your_name);
		name.setText("demo.on.please");
		assertTrue(RalnonexConfig.DEMO_VERSION);
		assertEquals("Ann Lee", name.getText().toString());
		name.setText("demo.off.please");
		assertFalse(RalnonexConfig.DEMO_VERSION);
		host.back();
		assertEquals("Ann Lee", app.getUserName());
		assertEquals("Ann Lee", AppServerStandIn.users.get("ann@example.com").name);
	}

	// Rules the jobs rest on

	@Test
	public void aFailedSubscriptionChangeLeavesTheCheckboxAsStored() {
		AppHost host = settings().click(R.id.parent_subscribe);
		AppServerStandIn.stop();
		host.click(R.id.checkbox_settings_subscribe);
		assertEquals(app.getString(R.string.setting_change_subscribe_fail_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) host.view(R.id.checkbox_settings_subscribe)).isChecked());
	}

	@Test
	public void withoutALoginTheSubscriptionCannotBeChanged() {
		AppHost host = new AppHost().launch().run(4000);
		((ViewPager) host.view(R.id.pager)).setCurrentItem(3);
		host.settle().click(R.id.tut_finish_btn).click(R.id.btn_skip).click(R.id.button_eula_accept);
		host.click(R.id.button_overflow).click(R.id.parent_subscribe).click(R.id.checkbox_settings_subscribe);
		assertEquals(app.getString(R.string.never_login_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) host.view(R.id.checkbox_settings_subscribe)).isChecked());
	}
}
