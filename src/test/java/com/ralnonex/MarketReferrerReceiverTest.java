package com.ralnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.AppServerStandIn;

@RunWith(HostRunner.class)
public class MarketReferrerReceiverTest {

	@Before
	public void startServer() {
		AppServerStandIn.start();
	}

	@After
	public void stopServer() {
		AppServerStandIn.stop();
	}

	/** The referrer of this phone's last device block at the server. */
	private static String referrer() {
		return AppServerStandIn.devices.get("").info.optString("referrer", null);
	}

	@Test
	public void theStoresReferrerGoesWithNewDeviceSkipAndNewUser() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=friend&utm_campaign=spring"));
		shadowOf(Looper.getMainLooper()).idle();

		AppHost host = new AppHost().launch().run(4000);
		assertEquals("utm_source=friend&utm_campaign=spring", referrer());
		((ViewPager) host.view(R.id.pager)).setCurrentItem(3);
		host.settle().click(R.id.tut_finish_btn).click(R.id.btn_skip);
		assertTrue(AppServerStandIn.devices.get("").skipped);
		assertEquals("utm_source=friend&utm_campaign=spring", referrer());

		host.click(R.id.button_eula_accept).click(R.id.button_overflow).click(R.id.parent_logout).click(R.id.btn_sign_up);
		String[] fields = { "Ann", "Lee", "ann@example.com", "secret1", "secret1" };
		int[] ids = { R.id.first_name, R.id.last_name, R.id.sign_up_email, R.id.sign_up_password, R.id.sign_up_password_retype };
		for (int i = 0; i < ids.length; i++) {
			((EditText) host.view(ids[i])).setText(fields[i]);
		}
		host.click(R.id.sign_up_btn);
		assertTrue(AppServerStandIn.users.containsKey("ann@example.com"));
		assertEquals("utm_source=friend&utm_campaign=spring", referrer());
	}
}
