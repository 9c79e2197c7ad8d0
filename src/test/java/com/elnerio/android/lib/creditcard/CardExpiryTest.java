package com.elnerio.android.lib.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResourceUtil;
import com.ralnonex.HostRunner;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.PaymentServer;

/**
 * The add-card dialog takes an expiry from this month up to 15 years ahead, as month and two-digit
 * year.
 */
@RunWith(HostRunner.class)
public class CardExpiryTest {

	@Before
	public void startCheckout() throws Exception {
		System.setProperty(ImageDownloader.SERVER_URL, PaymentServer.start());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(CheckoutActivity.class, new Intent()
				.putExtra("com.elnerio.android.lib.ZOOZ_APP_KEY", "YOUR_ZOOZ_APP_KEY")
				.putExtra("com.elnerio.android.lib.ZOOZ_AMOUNT", 19.9)
				.putExtra("com.elnerio.android.lib.ZOOZ_CURRENCY_CODE", "USD")).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServer() {
		PaymentServer.stop();
		System.clearProperty(ImageDownloader.SERVER_URL);
	}

	@Test
	public void expiryRunsFromThisMonthToFifteenYearsAhead() {
		assertTrue(accepted(0));
		assertFalse(accepted(-1));
		assertTrue(accepted(15 * 12));
		assertFalse(accepted(15 * 12 + 1));
		assertFalse(accepted("13", year(0)));
		assertFalse(accepted("0", year(0)));
	}

	private static boolean accepted(int monthsAhead) {
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.MONTH, monthsAhead);
		return accepted(String.valueOf(expiry.get(Calendar.MONTH) + 1), year(monthsAhead));
	}

	private static String year(int monthsAhead) {
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.MONTH, monthsAhead);
		return String.format("%02d", expiry.get(Calendar.YEAR) % 100);
	}

	/** Next on a card form with the expiry: the pay dialog follows, or the expiry error shows. */
	private static boolean accepted(String month, String year) {
		ActivityTracker.getInstance().showState(2, false);
		AddCreditCardDialog dialog = (AddCreditCardDialog) ShadowDialog.getLatestDialog();
		dialog.cardNumberField.setText("4111111111111111");
		dialog.expMonthField.setText(month);
		dialog.expYearField.setText(year);
		dialog.cvvField.setText("123");
		dialog.emailField.setText("ada@example.com");
		dialog.nextButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		if (ActivityTracker.getInstance().getState() == 1) {
			return true;
		}
		ArrayList<View> message = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(message,
				ResourceUtil.getString(R.string.expiration_invalid), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, message.size());
		return false;
	}
}
