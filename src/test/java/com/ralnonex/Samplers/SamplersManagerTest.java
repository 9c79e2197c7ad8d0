package com.ralnonex.Samplers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import com.ralnonex.HostRunner;
import com.ralnonex.Samplers.Radio.RadioSampler;
import com.ralnonex.Samplers.States.AudioRouteState;
import com.ralnonex.Samplers.States.InCallVolumeState;
import com.ralnonex.Samplers.States.LocationState;
import com.ralnonex.Samplers.States.ProximityState;
import com.ralnonex.Samplers.States.RadioState;
import com.ralnonex.Service.BackgroundService;
import com.ralnonex.Service.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class SamplersManagerTest {

	@Test
	public void duringACallTheSamplersFollowThePhone() {
		Phone phone = new Phone(null);
		phone.app.setEulaAccepted();
		phone.signal(-101).ring().answer();
		phone.audio.setSpeakerphoneOn(true);
		phone.audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
		phone.near(true).at(34.78, 32.08, 3).run(6000);
		BackgroundService service = phone.service.get();
		RadioState radio = (RadioState) service.getStateForSampler(RadioSampler.class);
		assertEquals(-101, radio.RSSI);
		// 3G on the GT-I9000 is channel 9662, UMTS 1900
		assertEquals(9662, radio.Channel);
		assertTrue(radio.tri > 0);
		assertEquals(RadioState.YELLOW, radio.Color);
		assertTrue(((ProximityState) service.getStateForSampler(ProximitySampler.class)).isProximityOn);
		assertEquals(AudioRouteState.AudioRoute.Speaker,
				((AudioRouteState) service.getStateForSampler(AudioRouteSampler.class)).CurrentAudioRoute);
		assertEquals(32.08, ((LocationState) service.getStateForSampler(LocationSampler.class)).currentLat, 0);
		assertEquals(4, ((InCallVolumeState) service.getStateForSampler(InCallVolumeSampler.class)).volume);
	}
}
