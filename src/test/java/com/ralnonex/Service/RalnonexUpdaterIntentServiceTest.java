package com.ralnonex.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnonex.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.TreeSet;

import standin.AppServerStandIn;
import standin.AppServerStats;

@RunWith(HostRunner.class)
public class RalnonexUpdaterIntentServiceTest {

	private final Phone phone = new Phone(null);

	@Before
	public void startTheServer() {
		AppServerStandIn.start();
	}

	@After
	public void stopTheServer() {
		AppServerStandIn.stop();
	}

	private void network(boolean up) {
		ConnectivityManager connectivity = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up));
		}
	}

	@Test
	public void aCallEndedOfflineIsUploadedWhenTheNetworkReturns() throws Exception {
		network(false);
		phone.app.setEulaAccepted();
		phone.signal(-109).ring().answer().near(true).hold(1100).hangUp();
		assertEquals(0, AppServerStats.calls.size());
		assertEquals(new TreeSet<String>(Arrays.asList("cachedFileEndCall_0", "cachedFileInCall_0")),
				new TreeSet<String>(Arrays.asList(phone.app.fileList())));

		network(true);
		phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent started = phone.run(0).services.get(0);
		assertEquals(RalnonexUpdaterIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(RalnonexUpdaterIntentService.class, started).create().handleIntent();
		assertEquals(1, AppServerStats.calls.size());
		String cid = AppServerStats.calls.keySet().iterator().next();
		assertEquals(1, AppServerStats.calls.get(cid).data.getInt("talk_time"));
		assertTrue(AppServerStats.snapshots.containsKey(cid));
		assertEquals(0, phone.app.fileList().length);
	}
}
