package com.ralnonex.Service.Logic.Suggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.widget.TextView;

import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;
import com.ralnonex.R;
import com.ralnonex.RalnonexAlertActivity;
import com.ralnonex.Service.Phone;
import com.ralnonex.Settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
public class SuggestionManagerTest {

	private final AppHost host = new AppHost();
	private final Phone phone = new Phone(host);

	/** An answered call at the ear with a poor signal, held for the 3 s the suggestion waits. */
	private Phone poorSignalAtTheEar() {
		phone.app.setEulaAccepted();
		return phone.signal(-109).ring().answer().near(true);
	}

	private String suggestion() {
		Activity alert = host.current();
		assertTrue(String.valueOf(alert), alert instanceof RalnonexAlertActivity);
		return ((TextView) alert.findViewById(R.id.alert_message)).getText().toString();
	}

	private long vibrated() {
		return shadowOf((Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void aPoorSignalAtTheEarSuggestsAPeripheralOnce() {
		poorSignalAtTheEar().run(3000);
		assertEquals(phone.app.getString(R.string.suggestion_peripheral), suggestion());
		assertEquals(300, vibrated());
		host.click(R.id.button_talk_on);
		assertFalse(host.current() instanceof RalnonexAlertActivity);
		// the same condition again gives the same suggestion, which is not shown twice
		phone.near(false).near(true).run(4000);
		assertFalse(host.current() instanceof RalnonexAlertActivity);
	}

	@Test
	public void noSuggestionAwayFromTheEarNorWithAGoodSignal() {
		poorSignalAtTheEar().near(false).run(5000);
		phone.signal(-80).run(6000).near(true).run(5000);
		assertFalse(host.current() instanceof RalnonexAlertActivity);
	}

	@Test
	public void onTheSpeakerTheSuggestionIsToKeepThePhoneAway() {
		phone.audio.setSpeakerphoneOn(true);
		poorSignalAtTheEar().run(3000);
		assertEquals(phone.app.getString(R.string.suggestion_buddy_proximity), suggestion());
	}

	@Test
	public void onTheMoveTheSuggestionIsForTraveling() {
		poorSignalAtTheEar().at(34.78, 32.08, 15).run(3000);
		assertEquals(phone.app.getString(R.string.suggestion_while_traveling), suggestion());
	}

	@Test
	public void withAnAccurateFixTheSuggestionIsToMove() {
		poorSignalAtTheEar().at(34.78, 32.08, 0).run(3000);
		assertEquals(phone.app.getString(R.string.suggestion_change_location), suggestion());
	}

	@Test
	public void theAlertTypeChosenInSettingsIsUsed() {
		final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		host.launchAsReturningUser().click(R.id.button_overflow);
		assertTrue(host.current() instanceof SettingsActivity);
		host.click(R.id.parent_alert).click(R.id.textview_setting_sound);
		poorSignalAtTheEar().run(3000);
		suggestion();
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
		assertEquals(0, vibrated());
	}
}
