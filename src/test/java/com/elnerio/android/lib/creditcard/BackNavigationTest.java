package com.elnerio.android.lib.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.SavedCard;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.ImageDownloader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ralnonex.HostRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Back in the checkout's dialogs, from a checkout started against a server that knows one point
 * of sale and no saved payment methods, so it opens on the payment types (state 9).
 */
@RunWith(HostRunner.class)
public class BackNavigationTest {

	private static final String INIT_REPLY = "{\"status\":0,\"data\":{\"symmetricKey\":\"k\",\"pointOfSales\":"
			+ "{\"posId\":1,\"appName\":\"Shop\",\"acceptablePOSFundTypes\":\"VISA\",\"posFundTarget\":\"BANK\"}}}";

	private HttpServer server;
	private CheckoutActivity activity;
	private final ActivityTracker tracker = ActivityTracker.getInstance();

	@Before
	public void startCheckout() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply = INIT_REPLY.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.setProperty(ImageDownloader.SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		activity = Robolectric.buildActivity(CheckoutActivity.class, new Intent()
				.putExtra("com.elnerio.android.lib.ZOOZ_AMOUNT", 19.9)
				.putExtra("com.elnerio.android.lib.ZOOZ_CURRENCY_CODE", "USD")).setup().get();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SelectPaymentTypeDialog);
	}

	@After
	public void stopServer() {
		System.clearProperty(ImageDownloader.SERVER_URL);
		server.stop(0);
	}

	@Test
	public void backOnTheFirstDialogCancelsTheCheckout() {
		pressBack();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals("Canceled by the user",
				shadowOf(activity).getResultIntent().getStringExtra("com.tactus.android.lib.ZOOZ_ERROR_MSG"));
	}

	@Test
	public void backFromPayReopensTheCardToEdit() {
		PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", card());
		tracker.showState(2, false);
		tracker.showState(1, false);

		pressBack();

		AddCreditCardDialog dialog = (AddCreditCardDialog) ShadowDialog.getLatestDialog();
		assertEquals("4111111111111111", dialog.cardNumberField.getText().toString());
		assertEquals(2, tracker.getState());
		assertEquals("[9, 2]", tracker.getStateStack().toString());
	}

	@Test
	public void backOnThankYouReportsThePayment() {
		ContactInfo payment = new ContactInfo();
		payment.setEmail("token-1");
		payment.setName("P-1");
		PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", card());
		PaymentSession.getInstance().setContactInfo(payment);
		tracker.showState(4, false);

		pressBack();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("token-1", result.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID"));
		assertEquals("P-1", result.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID"));
	}

	private static SavedCard card() {
		SavedCard card = new SavedCard();
		card.setToken("4111111111111111");
		card.setType(CardType.VISA);
		card.setLastFourDigits("1111");
		card.setValidDate(new Date(System.currentTimeMillis() + 400L * 24 * 3600 * 1000));
		return card;
	}

	private static void pressBack() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.onBackPressed();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
