package com.ralnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.CheckoutTest;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.support.ImageDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.PaymentServer;

/** The product page and the billing form, from the main screen's tip, on to the payment library. */
@RunWith(HostRunner.class)
public class BillingInfoActivityTest {

	private AppHost host;

	@Before
	public void startApp() throws Exception {
		System.setProperty(ImageDownloader.SERVER_URL, PaymentServer.start());
		host = new AppHost().launchAsReturningUser();
		CheckoutTest.billingForm(host);
	}

	@After
	public void stopServer() {
		PaymentServer.stop();
		System.clearProperty(ImageDownloader.SERVER_URL);
	}

	/** Fills the form with the state and email given, in the country at that place of the list, and presses Continue. */
	private AppHost order(int country, String state, String email) {
		((Spinner) host.view(R.id.billing_country)).setSelection(country);
		String[] fields = { "Ada", "Lovelace", email, "", "Main Street 1", "Springfield", state, "62701" };
		int[] ids = { R.id.billing_first_name, R.id.billing_last_name, R.id.billing_email, R.id.billing_contact_number,
				R.id.billing_street, R.id.billing_city, R.id.billing_state, R.id.billing_zip_code };
		for (int i = 0; i < ids.length; i++) {
			((EditText) host.view(ids[i])).setText(fields[i]);
		}
		return host.settle().click(R.id.btn_continue);
	}

	@Test
	public void continueStartsTheCheckoutForTheTotalShownWithTheBillingAddress() {
		((Spinner) host.view(R.id.quantity_spinner)).setSelection(1);
		assertEquals("39.98 USD", ((TextView) host.settle().view(R.id.total_amount)).getText().toString());
		order(0, "IL", "ada@example.com");
		assertTrue(host.current() instanceof CheckoutActivity);
		Dialog checkout = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.find(checkout.getWindow().getDecorView(), View.class, view -> view instanceof TextView
				&& ((TextView) view).getText().toString().contains("39.98 USD")) != null);
		Map<String, String> billing = PaymentSession.getInstance().getRequestParams().getAttributes();
		assertEquals("USA 62701 IL", billing.get("billing.country") + " " + billing.get("billing.zip") + " " + billing.get("billing.state"));
	}

	@Test
	public void aCancelledCheckoutShowsTheLibrarysErrorAndLeavesTheOrderUnpaid() {
		order(0, "IL", "ada@example.com");
		ShadowDialog.getLatestDialog().onBackPressed();
		host.settle();
		assertTrue(host.current() instanceof BillingInfoActivity);
		assertEquals("Canceled by the user", ShadowToast.getTextOfLatestToast());
		assertTrue(PaymentServer.payments.isEmpty());
	}

	// Rules the form rests on

	@Test
	public void theStateIsNeededOnlyForTheUSA() {
		order(0, " ", "ada@example.com");
		assertEquals(host.current().getString(R.string.pls_fill_all_fields), ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof BillingInfoActivity);
		order(1, "", "ada@example.com");
		assertTrue(host.current() instanceof CheckoutActivity);
		assertFalse(host.current().getIntent().hasExtra("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STATE"));
	}

	@Test
	public void anInvalidEmailIsClearedAndNoCheckoutStarts() {
		order(0, "IL", "ada@example");
		assertEquals(host.current().getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) host.view(R.id.billing_email)).getText().toString());
		assertTrue(host.current() instanceof BillingInfoActivity);
	}
}
