package com.ralnonex.Service.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;
import com.ralnonex.R;
import com.ralnonex.Service.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class StatisticsDBInterfaceTest {

	@Test
	public void aCallsTalkTimeByRouteAndExposureAreStoredAndShownOnTheMeTab() {
		Phone phone = new Phone(null);
		phone.app.setEulaAccepted();
		phone.signal(-109).ring().answer().near(true).hold(1100);
		phone.audio.setSpeakerphoneOn(true);
		phone.run(5000).hold(1100).hangUp();

		SQLiteDatabase db = new DBHelper(phone.app).getReadableDatabase();
		Cursor call = db.rawQuery("SELECT CALL_DURATION, EARPIECE_PERIOD, SPEAKER_PERIOD, RED_PERIOD,"
				+ " ABSORBED_RED_EARPICE_PERIOD, AUDIO_ROUTE_TYPES, IS_OUTGOING FROM CALL_STATISTICS", null);
		assertTrue(call.moveToFirst());
		assertEquals(2, call.getInt(0));
		assertEquals(1, call.getInt(1));
		assertEquals(1, call.getInt(2));
		assertEquals(2, call.getInt(3));
		assertEquals(1, call.getInt(4));
		assertEquals("Earpiece,Speaker", call.getString(5));
		assertEquals(0, call.getInt(6));
		call.close();
		db.close();

		phone.app.setIsFirstTimerUser(false);
		phone.app.setHasUserFinishedLogin();
		AppHost host = new AppHost().launch().run(4000);
		// minutes, rounded up: 2 in all, 1 of them at the ear with a high exposure, 1 on the speaker
		assertEquals("2", ((TextView) host.view(R.id.textview_talk_time_total)).getText().toString());
		assertEquals("1", ((TextView) host.view(R.id.talktime_phone_high_data)).getText().toString());
		assertEquals("0", ((TextView) host.view(R.id.text_talktime_phone_low)).getText().toString());
		assertEquals("1", ((TextView) host.view(R.id.text_talktime_speaker)).getText().toString());
	}
}
