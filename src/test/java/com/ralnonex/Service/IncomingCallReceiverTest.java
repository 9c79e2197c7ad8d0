package com.ralnonex.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralnonex.HostRunner;
import com.ralnonex.Samplers.PhoneStateSampler;
import com.ralnonex.Samplers.States.PhoneState;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class IncomingCallReceiverTest {

	@Test
	public void ringingStartsTheServiceWhichFollowsTheCall() {
		Phone phone = new Phone(null);
		phone.app.setEulaAccepted();
		phone.ring();
		assertTrue(BackgroundService.isIncall());
		assertFalse(BackgroundService.isOutgoing);
		assertEquals(BackgroundService.NOTIFICATION_ID, shadowOf(phone.service.get()).getLastForegroundNotificationId());
		phone.answer();
		assertEquals(PhoneState.PhoneStates.OFFHOOK,
				((PhoneState) phone.service.get().getStateForSampler(PhoneStateSampler.class)).currentPhoneState);
	}

	@Test
	public void aMissedCallEndsTheService() {
		Phone phone = new Phone(null);
		phone.app.setEulaAccepted();
		phone.ring().hangUp();
		assertFalse(BackgroundService.isIncall());
		assertNull(phone.service);
	}
}
