package com.ralnonex.Tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;
import com.ralnonex.R;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AppServerStandIn;

@RunWith(HostRunner.class)
public class NewDeviceTaskTest {

	@Before
	public void startServer() {
		AppServerStandIn.start();
	}

	@After
	public void stopServer() {
		AppServerStandIn.stop();
	}

	@Test
	public void theTutorialRegistersTheDevice() throws JSONException {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("358240051111110");
		AppHost host = new AppHost().launch().run(4000);
		assertTrue(host.current() instanceof TutorialActivity);
		AppServerStandIn.Device device = AppServerStandIn.devices.get("358240051111110");
		assertEquals(AppHost.PHONE_MODEL, device.info.getString("model"));
		assertFalse(device.skipped);
	}

	@Test
	public void theLastTutorialPageKeepsItsTextWhenThePhoneIsTurned() {
		ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).setup();
		((ViewPager) tutorial.get().findViewById(R.id.pager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		tutorial.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		String last = tutorial.get().getString(R.string.tut3);
		assertNotNull(AppHost.find(tutorial.get().findViewById(R.id.pager), TextView.class, text -> last.equals(text.getText().toString())));
	}
}
