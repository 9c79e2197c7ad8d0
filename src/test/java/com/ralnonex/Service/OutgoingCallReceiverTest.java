package com.ralnonex.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ralnonex.HostRunner;
import com.ralnonex.R;
import com.ralnonex.RalnonexAlertActivity;
import com.ralnonex.Service.DB.LocationDBInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(HostRunner.class)
public class OutgoingCallReceiverTest {

	private final Phone phone = new Phone(null);

	/** Dials with a poor signal and returns the pre-call alert the app shows. */
	private ActivityController<RalnonexAlertActivity> dialWithPoorSignal() {
		phone.app.setEulaAccepted();
		phone.signal(-109).dial("5551234").run(500);
		Intent alert = phone.screen(RalnonexAlertActivity.class);
		assertNotNull(alert);
		return Robolectric.buildActivity(RalnonexAlertActivity.class, alert).setup();
	}

	@Test
	public void aPoorSignalHoldsTheCallForThePreCallAlertWhoseCallNowPlacesIt() {
		ActivityController<RalnonexAlertActivity> alert = dialWithPoorSignal();
		assertEquals(Arrays.asList((String) null), phone.dialed);
		TextView callNow = alert.get().findViewById(R.id.button_talk_on);
		assertEquals(alert.get().getString(R.string.precall_alert_call_now_btn), callNow.getText().toString());
		callNow.performClick();
		phone.run(0);
		// placed as tel:00005551234, which the receiver lets through as the number dialed
		assertEquals(Arrays.asList(null, "5551234"), phone.dialed);
		assertTrue(BackgroundService.isIncall());
		assertTrue(BackgroundService.isOutgoing);
	}

	@Test
	public void theCountdownsEndPlacesTheCall() {
		dialWithPoorSignal();
		for (int tick = 0; tick < 80 && phone.dialed.size() < 2; tick++) {
			phone.hold(100);
		}
		assertEquals(Arrays.asList(null, "5551234"), phone.dialed);
	}

	@Test
	public void withAGoodSignalTheCallGoesOnWithoutAnAlert() {
		phone.app.setEulaAccepted();
		phone.signal(-60).dial("5551234").run(2000);
		assertNull(phone.screen(RalnonexAlertActivity.class));
		assertEquals(Arrays.asList(null, "5551234"), phone.dialed);
	}

	@Test
	public void withThePreCallAlertOffTheCallGoesOn() {
		phone.app.setPrecallAlertTurnedOn(false);
		phone.app.setEulaAccepted();
		phone.signal(-109).dial("5551234").run(2000);
		assertNull(phone.screen(RalnonexAlertActivity.class));
		assertEquals(Arrays.asList(null, "5551234"), phone.dialed);
	}

	@Test
	public void aRememberedPlaceGetsNoAlert() {
		AlertedLocationHelper.recordLocation(phone.app, new ArrayList<LocationDBInterface.RalnonexLocation>(), 34.78, 32.08);
		AlertedLocationHelper.setRemembered(phone.app, 34.78, 32.08);
		phone.at(34.7801, 32.0801, 0);
		phone.app.setEulaAccepted();
		phone.signal(-109).dial("5551234").run(2000);
		assertNull(phone.screen(RalnonexAlertActivity.class));
		assertEquals(Arrays.asList(null, "5551234"), phone.dialed);
	}

	@Test
	public void leavingTheAlertCancelsTheCall() {
		dialWithPoorSignal().pause();
		phone.run(0);
		assertFalse(BackgroundService.isIncall());
		assertNull(phone.service);
		assertEquals(Arrays.asList((String) null), phone.dialed);
	}

	@Test
	public void withoutTheRightToPlaceCallsTheCallIsLeftAlone() {
		phone.app.setHasCallPermission(false);
		phone.app.setEulaAccepted();
		phone.signal(-109).dial("5551234").run(2000);
		assertNull(phone.screen(RalnonexAlertActivity.class));
		assertEquals(Arrays.asList("5551234"), phone.dialed);
	}
}
