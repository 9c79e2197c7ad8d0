package com.ralnonex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ralnonex.Service.DB.DBHelper;
import com.ralnonex.invite.RalnonexContact;
import com.ralnonex.ui.RalnonexAvatar.Mood;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(HostRunner.class)
public class RalnonexApplicationTest {

	private final RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();

	private RalnonexApplication restart() {
		RalnonexApplication restarted = new RalnonexApplication();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
				ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
		restarted.onCreate();
		return restarted;
	}

	@Test
	public void keepsLoginAndSettingsAcrossRestart() {
		app.setUserId("ann@mail.example");
		app.setUserName("Ann");
		app.setGender(2);
		app.saveRalnonexToken("t1");
		app.setHasUserFinishedLogin();
		app.setIsFirstTimerUser(false);
		app.setPrecallAlertTurnedOn(false);
		app.setIsDemoVersion(true);
		RalnonexConfig.DEMO_VERSION = false;

		RalnonexApplication restarted = restart();
		assertEquals("ann@mail.example", restarted.getUserId_2());
		assertEquals("Ann", restarted.getUserName());
		assertTrue(restarted.isGenderShe());
		assertEquals("t1", restarted.getRalnonexToken());
		assertTrue(restarted.hasUserFinishedLogin());
		assertFalse(restarted.isFirstTimeUser());
		assertFalse(restarted.isPrecallAlertTurnedOn());
		assertTrue(RalnonexConfig.DEMO_VERSION);
		restarted.setIsDemoVersion(false);
	}

	@Test
	public void sharesTheKeysOtherClassesReadDirectly() {
		app.saveRalnonexToken("t2");
		app.setGender(2);
		app.setHasCallPermission(false);
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("t2", prefs.getString("token_ralnonex", null));
		assertEquals(2, prefs.getInt("user_gender", 1));
		assertFalse(prefs.getBoolean("has_call_permission", true));
		prefs.edit().putString("token_ralnonex", "from-sign-up").commit();
		assertEquals("from-sign-up", app.getRalnonexToken());
	}

	@Test
	public void clearAllLogsOutButKeepsTutorialLoginStepAndEula() {
		app.setUserId("ann@mail.example");
		app.saveRalnonexToken("t1");
		app.setHasUserFinishedLogin();
		app.setIsFirstTimerUser(false);
		app.setEulaAccepted();
		app.addFamilyRequest("bob@mail.example", "Bob");
		app.clearAll();
		assertNull(app.getUserId_2());
		assertNull(app.getRalnonexToken());
		assertTrue(app.getFamilyRequests().isEmpty());
		assertFalse(app.isFirstTimeUser());
		assertTrue(app.hasUserFinishedLogin());
		assertTrue(app.getEulaAccepted());
	}

	@Test
	public void familyAndFriendsComeBackFromTheDatabaseByType() {
		ArrayList<RalnonexContact> contacts = new ArrayList<RalnonexContact>();
		for (int i = 0; i < 3; i++) {
			RalnonexContact c = new RalnonexContact();
			c.contactId = "f" + i + "@mail.example";
			c.contactName = "F" + i;
			c.contactType = RalnonexContact.CONTACT_TYPE_FAMILY;
			contacts.add(c);
		}
		RalnonexContact friend = new RalnonexContact();
		friend.contactId = "g@mail.example";
		friend.contactName = "G";
		friend.contactType = RalnonexContact.CONTACT_TYPE_FRIEND;
		contacts.add(friend);
		app.setRalnonexContacts(contacts);

		assertEquals(3, restart().getFamilyStatistics().size());
		assertEquals("F0", app.getFamilyStatistics(2).get(0).contactName);
		assertEquals(2, app.getFamilyStatistics(2).size());
		assertEquals("G", app.getFriendsStatistics().get(0).contactName);
		app.setRalnonexContacts(new ArrayList<RalnonexContact>());
		assertTrue(app.getFamilyStatistics().isEmpty());
	}

	@Test
	public void myStatisticsSplitTheWeekByRoute() {
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		ContentValues row = new ContentValues();
		for (String column : new String[] { "RED_PERIOD", "YELLOW_PERIOD", "GREEN_PERIOD", "ABSORBED_RED_PERIOD",
				"ABSORBED_YELLOW_PERIOD", "ABSORBED_GREEN_PERIOD", "CALL_DURATION", "ABSORBED_RED_HEADSET_PERIOD",
				"ABSORBED_RED_SPEAKER_PERIOD", "ABSORBED_RED_BLUETOOTH_PERIOD", "TOTAL_ABSORBED_TRI",
				"TOTAL_NOT_ABSORBED_TRI", "FEEDBACKS_NUMBER", "SUGGESTIONS_NUMBER", "PRECALL_ALERT_NUMBER" }) {
			row.put(column, 0);
		}
		row.put("DATE", System.currentTimeMillis());
		row.put("ABSORBED_RED_EARPICE_PERIOD", 120);
		row.put("EARPIECE_PERIOD", 600);
		row.put("HEADSET_PERIOD", 60);
		row.put("BLUETOOTH_PERIOD", 60);
		row.put("SPEAKER_PERIOD", 180);
		db.insertOrThrow("DAILY_ACCUMULATIVE_STATISTICS", null, row);
		// minutes: 10 on the phone (2 of them high), 1 + 1 on headset and bluetooth, 3 on speaker
		assertArrayEquals(new int[] { 15, 2, 8, 2, 3 }, app.getMyStatistics(db));
		db.close();
	}

	@Test
	public void moodComparesMyExposureWithEveryonesAndTheThreshold() {
		app.setEveryoneExposure(0.2f);
		app.setThreshold(0.5f);
		assertEquals(Mood.HAPPY, app.getMoodLevel(0.1));
		assertEquals(Mood.NEUTRAL, app.getMoodLevel(0.3));
		assertEquals(Mood.SAD, app.getMoodLevel(0.5));
	}

	@Test
	public void onlyKnownPhoneModelsAreSupported() {
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "GT-I9000");
		assertTrue(app.isPhoneTypeSupported(app));
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "GT-I9100");
		assertTrue(app.isPhoneTypeSupported(app));
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pixel 9");
		assertFalse(app.isPhoneTypeSupported(app));
	}
}
