package com.ralnonex.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ralnonex.Engage.PostCallInviteActivity;
import com.ralnonex.HostRunner;
import com.ralnonex.MainActivity;
import com.ralnonex.R;
import com.ralnonex.RalnonexAlertActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.AppServerStandIn;
import standin.AppServerStats;

@RunWith(HostRunner.class)
public class BackgroundServiceTest {

	private final Phone phone = new Phone(null);

	@Before
	public void startTheServer() {
		AppServerStandIn.start();
	}

	@After
	public void stopTheServer() {
		AppServerStandIn.stop();
	}

	@Test
	public void duringACallItsNotificationShowsAndOpensTheApp() {
		phone.app.setEulaAccepted();
		phone.ring();
		BackgroundService service = phone.service.get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(phone.app.getString(R.string.notification_title), shadowOf(notification).getContentTitle());
		assertEquals(phone.app.getString(R.string.notification_body), shadowOf(notification).getContentText());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		phone.answer().hangUp();
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void anEndedCallIsUploadedWithItsSnapshots() throws Exception {
		phone.app.setEulaAccepted();
		phone.signal(-109).ring().answer().near(true).hold(1100).hangUp();
		assertEquals(1, AppServerStats.calls.size());
		String cid = AppServerStats.calls.keySet().iterator().next();
		JSONObject data = AppServerStats.calls.get(cid).data;
		assertEquals("incoming", data.getString("call_direction"));
		assertEquals(1, data.getInt("talk_time"));
		assertEquals(1, data.getInt("red_absorbed_earpiece_time"));
		assertTrue(AppServerStats.snapshots.get(cid).size() >= 3);
		assertEquals("1", AppServerStats.snapshots.get(cid).get(2).getString("proximity"));
		assertEquals("-109", AppServerStats.snapshots.get(cid).get(2).getString("rx"));
	}

	@Test
	public void withTheScreenOffTheSuggestionWaitsForItToComeOn() {
		PowerManager power = (PowerManager) phone.app.getSystemService(Context.POWER_SERVICE);
		shadowOf(power).setIsScreenOn(false);
		phone.app.setEulaAccepted();
		phone.signal(-109).ring().answer().near(true).run(3000);
		assertNull(phone.screen(RalnonexAlertActivity.class));
		shadowOf(power).setIsScreenOn(true);
		phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		phone.run(0);
		assertNotNull(phone.screen(RalnonexAlertActivity.class));
	}

	@Test
	public void afterACallWithAnAlertThePostCallInviteStarts() {
		phone.app.setEulaAccepted();
		phone.signal(-109).ring().answer().near(true).run(3000).hangUp();
		Intent invite = phone.screen(PostCallInviteActivity.class);
		assertEquals(1, invite.getIntExtra("afterAlertTime", 0));
	}

	@Test
	public void afterACallWhoseOnlyAlertCameBeforeItNoInviteStarts() {
		phone.app.setEulaAccepted();
		phone.signal(-109).dial("5551234").run(500);
		Robolectric.buildActivity(RalnonexAlertActivity.class, phone.screen(RalnonexAlertActivity.class)).setup().get()
				.findViewById(R.id.button_talk_on).performClick();
		phone.run(0).near(true).hangUp();
		// the call's end task ran, and the service stopped
		assertNull(phone.service);
		assertNull(phone.screen(PostCallInviteActivity.class));
	}
}
