package com.ralnonex.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Service;
import android.content.Intent;

import com.ralnonex.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class BootIntentReceiverTest {

	@Test
	public void bootStartsTheAlwaysRunningServiceWhichTheSystemKeepsRunning() {
		Phone phone = new Phone(null);
		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = phone.run(0).services.get(0);
		assertEquals(AlwaysRunningService.class.getName(), started.getComponent().getClassName());
		Service service = Robolectric.buildService(AlwaysRunningService.class, started).create().get();
		assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
	}

	@Test
	public void untilTheEulaIsAcceptedNoCallIsWatched() {
		Phone phone = new Phone(null);
		phone.ring().answer().run(1000);
		assertNull(phone.service);
		phone.hangUp().dial("5551234");
		assertEquals("5551234", phone.dialed.get(0));
		assertNull(phone.service);
	}
}
