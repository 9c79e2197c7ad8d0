package com.ralnonex.Service.Logic.Feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralnonex.AppHost;
import com.ralnonex.FeedbackActivity;
import com.ralnonex.HostRunner;
import com.ralnonex.R;
import com.ralnonex.RalnonexAlertActivity;
import com.ralnonex.Service.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class FeedbackManagerTest {

	private final AppHost host = new AppHost();
	private final Phone phone = new Phone(host);

	/** An answered call at the ear with a poor signal until the suggestion shows. */
	private Phone suggested(int suggestion) {
		phone.app.setEulaAccepted();
		phone.signal(-109).ring().answer().near(true).run(3000);
		assertEquals(phone.app.getString(suggestion),
				((TextView) host.current().findViewById(R.id.alert_message)).getText().toString());
		return phone;
	}

	private String feedback() {
		Activity feedback = host.current();
		assertTrue(String.valueOf(feedback), feedback instanceof FeedbackActivity);
		return ((TextView) feedback.findViewById(R.id.feedback_message_1)).getText().toString();
	}

	@Test
	public void aHeadsetAfterThePeripheralSuggestionGetsItsFeedbackAtOnce() {
		suggested(R.string.suggestion_peripheral);
		phone.audio.setWiredHeadsetOn(true);
		phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		phone.run(0);
		assertEquals("You switched to the headset.", feedback());
		host.click(R.id.feedback_dismiss);
		assertFalse(host.current() instanceof RalnonexAlertActivity);
	}

	@Test
	public void thePhoneAwayFromTheBodyGetsItsFeedbackAtTheWindowsEnd() {
		phone.audio.setSpeakerphoneOn(true);
		suggested(R.string.suggestion_buddy_proximity).near(false).run(29000);
		assertTrue(host.current() instanceof RalnonexAlertActivity);
		phone.run(1000);
		assertEquals(phone.app.getString(R.string.feedback_distant_from_body_1), feedback());
	}

	@Test
	public void slowingDownAfterTheTravelingSuggestionGetsItsFeedback() {
		phone.at(34.78, 32.08, 15);
		suggested(R.string.suggestion_while_traveling).signal(-80).run(10000).at(34.7802, 32.0802, 2).run(20000);
		assertEquals(phone.app.getString(R.string.feedback_reduce_speed), feedback());
	}

	@Test
	public void movingAfterTheChangeLocationSuggestionGetsItsFeedback() {
		phone.at(34.78, 32.08, 0);
		suggested(R.string.suggestion_change_location).signal(-80).run(10000).at(34.7805, 32.0805, 0).run(20000);
		assertEquals(phone.app.getString(R.string.feedback_change_location), feedback());
	}

	@Test
	public void whileTheSignalStaysPoorThereIsNoFeedback() {
		phone.at(34.78, 32.08, 0);
		suggested(R.string.suggestion_change_location).run(10000).at(34.7805, 32.0805, 0).run(21000);
		assertFalse(host.current() instanceof FeedbackActivity);
	}
}
