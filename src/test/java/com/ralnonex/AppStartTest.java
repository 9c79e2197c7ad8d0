package com.ralnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralnonex.Settings.SettingsActivity;
import com.ralnonex.Tutorial.TutorialActivity;
import com.ralnonex.login.RalnonexLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostRunner.class)
public class AppStartTest {

	private final RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();

	private AppHost toLastTutorialPage() {
		AppHost host = new AppHost().launch().run(4000);
		((ViewPager) host.view(R.id.pager)).setCurrentItem(3);
		return host.settle();
	}

	private AppHost returningUser() {
		app.setIsFirstTimerUser(false);
		app.setHasUserFinishedLogin();
		return new AppHost().launch().run(4000);
	}

	@Test
	public void freshInstallShowsTheSplashThenTheTutorial() {
		AppHost host = new AppHost().launch();
		assertTrue(host.current() instanceof MainActivity);
		assertNotNull(host.dialog());
		host.run(4000);
		assertTrue(host.current() instanceof TutorialActivity);
	}

	@Test
	public void backOnTheSplashClosesTheAppForGood() {
		AppHost host = new AppHost().launch().back().run(4000);
		assertNull(host.current());
	}

	@Test
	public void unsupportedPhoneGetsTheNotSupportedDialog() {
		AppHost host = new AppHost();
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pixel 9");
		host.launch().run(4000);
		assertTrue(host.current() instanceof MainActivity);
		assertNotNull(host.view(R.id.button_goto_website));
	}

	@Test
	public void tutorialHasFourPagesAndItsLastLeadsToLogin() {
		AppHost host = new AppHost().launch().run(4000);
		assertEquals(4, ((ViewPager) host.view(R.id.pager)).getAdapter().getCount());
		assertEquals(View.GONE, host.view(R.id.tut_finish_btn).getVisibility());
		((ViewPager) host.view(R.id.pager)).setCurrentItem(3);
		host.settle();
		assertEquals(View.GONE, host.view(R.id.tut_indicator).getVisibility());
		host.click(R.id.tut_finish_btn);
		assertTrue(host.current() instanceof RalnonexLoginActivity);
		assertFalse(app.isFirstTimeUser());
	}

	@Test
	public void skipOnTheLoginScreenLeadsToTheMainScreenAndKeepsTheSkipForLater() {
		AppHost host = toLastTutorialPage().click(R.id.tut_finish_btn).click(R.id.btn_skip);
		assertTrue(host.current() instanceof MainActivity);
		assertTrue(app.hasUserFinishedLogin());
		// no server answers here, so the skip waits to be sent again
		assertTrue(app.getHasSkipTask());
	}

	@Test
	public void mainScreenShowsMyEmptyWeekAndEmptyFamilyAndFriends() {
		app.setEulaAccepted();
		AppHost host = returningUser();
		assertTrue(host.current() instanceof MainActivity);
		assertNull(host.dialog());
		TabHost tabs = host.view(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals("0", ((TextView) host.view(R.id.textview_talk_time_total)).getText().toString());
		tabs.setCurrentTab(1);
		host.settle();
		assertEquals(View.VISIBLE, host.view(R.id.tab_view_family_container_empty_case).getVisibility());
		tabs.setCurrentTab(2);
		host.settle();
		assertEquals(View.VISIBLE, host.view(R.id.tab_view_friends_container_empty_case).getVisibility());
	}

	@Test
	public void tutorialOpenedFromSettingsReturnsToSettings() {
		app.setEulaAccepted();
		AppHost host = returningUser().click(R.id.button_overflow);
		assertTrue(host.current() instanceof SettingsActivity);
		host.click(R.id.go_tutorial);
		((ViewPager) host.view(R.id.pager)).setCurrentItem(3);
		host.settle().click(R.id.tut_finish_btn);
		assertTrue(host.current() instanceof SettingsActivity);
	}

	@Test
	public void eulaDialogAcceptStoresIt() {
		AppHost host = returningUser();
		host.click(R.id.button_eula_accept);
		assertTrue(app.getEulaAccepted());
		assertNull(host.dialog());
	}

	@Test
	public void eulaViewShowsTheTermsWhoseAcceptStoresIt() {
		AppHost host = returningUser().click(R.id.button_eula_view);
		assertTrue(host.current() instanceof EulaActivity);
		assertTrue(((TextView) host.view(R.id.text_view_eula_content)).getText().toString().startsWith("Ralnonex - Terms of Use"));
		host.click(R.id.btn_eula_accept);
		assertTrue(app.getEulaAccepted());
		assertTrue(host.current() instanceof MainActivity);
	}
}
