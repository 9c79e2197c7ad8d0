package com.android.airpushinstalltracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralnonex.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import standin.AdNetworkServer;

@RunWith(HostRunner.class)
public class AirpushInstallReceiverTest {

	@After
	public void stopServer() {
		AdNetworkServer.stop();
	}

	/** The install broadcast as the store sends it; the report the ad network stand-in received. */
	private static Map<String, String> install(String referrer) throws Exception {
		AdNetworkServer.start(80);
		AdNetworkServer.reports.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");

		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// sent from the receiver's own thread, not the main one; its answer is read there too
		for (int i = 0; i < 200 && !posted(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, AdNetworkServer.reports.size());
		return AdNetworkServer.reports.get(0);
	}

	private static boolean posted() {
		return ShadowLog.getLogsForTag("InstallTrackerSDK").stream().anyMatch(log -> log.msg.equals("Data Posted Successfully."));
	}

	@Test
	public void installBroadcastPostsTheReport() throws Exception {
		Map<String, String> report = install("source<=>campaign42");
		assertEquals("campaign42", report.get("referrer"));
		assertEquals("com.ralnonex", report.get("packageName"));
		assertEquals("127.0.0.1", report.get("ipaddress"));
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		assertEquals(new BigInteger(1, md5.digest("358240051111110".getBytes())).toString(16), report.get("imei"));
		// the install's details are kept, and the network's answer "1" was read
		assertEquals(report.get("imei"), RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("imei", null));
		assertTrue(posted());
	}

	@Test
	public void theReferrerIsThePartAfterTheSeparatorEvenWhenItHoldsAnEqualsSign() throws Exception {
		assertEquals("utm_source=mail", install("source<=>utm_source=mail").get("referrer"));
	}
}
