package com.ralnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnonex.Service.AlertedLocationHelper;
import com.ralnonex.Service.DB.LocationDBInterface;
import com.ralnonex.Service.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

@RunWith(HostRunner.class)
public class RememberLocationActivityTest {

	private final AppHost host = new AppHost();
	private final Phone phone = new Phone(host);

	/** A call with a high exposure at a place where three earlier calls had one too. */
	private AppHost fourthAlertHere() {
		for (int call = 0; call < 3; call++) {
			AlertedLocationHelper.recordLocation(phone.app, new ArrayList<LocationDBInterface.RalnonexLocation>(), 34.78, 32.08);
		}
		phone.app.setEulaAccepted();
		phone.at(34.78, 32.08, 0).signal(-109).ring().answer().near(true).run(3000);
		assertTrue(host.current() instanceof RalnonexAlertActivity);
		phone.hangUp();
		while (!(host.current() instanceof RememberLocationActivity)) {
			host.back();
		}
		return host;
	}

	@Test
	public void rememberedPlacesGetNoMoreAlerts() {
		fourthAlertHere().click(R.id.button_remember);
		assertTrue(AlertedLocationHelper.isRememberedArea(phone.app, 34.7801, 32.0801));
		phone.ring().answer().near(true).run(4000);
		assertFalse(host.current() instanceof RalnonexAlertActivity);
	}

	@Test
	public void dismissStartsTheCountAgain() {
		fourthAlertHere().click(R.id.button_dismiss);
		assertEquals(0, new LocationDBInterface(phone.app).getAll().get(0).occurrences);
		assertFalse(AlertedLocationHelper.isRememberedArea(phone.app, 34.78, 32.08));
	}
}
