package com.elnerio.android.lib;

import static com.ralnonex.AppHost.dialog;
import static com.ralnonex.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerio.android.lib.creditcard.AddCreditCardDialog;
import com.elnerio.android.lib.creditcard.PatternCheckDialog;
import com.elnerio.android.lib.creditcard.SelectPaymentMethodDialog;
import com.elnerio.android.lib.creditcard.SelectPaymentTypeDialog;
import com.elnerio.android.lib.creditcard.ThankYouDialog;
import com.elnerio.android.lib.creditcard.ThankYouPatternDialog;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.ListEntry;
import com.elnerio.android.lib.model.PayPal;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResourceUtil;
import com.elnerio.android.lib.view.pattern.PatternView;
import com.ralnonex.AppHost;
import com.ralnonex.BillingInfoActivity;
import com.ralnonex.HostRunner;
import com.ralnonex.MainActivity;
import com.ralnonex.RetroPhoneProductActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;

import standin.PaymentServer;

/**
 * The checkout's jobs, started as the app starts them (main screen, the retro handset tip, its
 * product page, Buy, the billing form, Continue), against the payment server stand-in.
 */
@RunWith(HostRunner.class)
public class CheckoutTest {

	/** Two digits of a year the test cards are valid in. */
	private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 2);

	private AppHost host;

	@Before
	public void startApp() throws Exception {
		System.setProperty(ImageDownloader.SERVER_URL, PaymentServer.start());
		host = new AppHost().launchAsReturningUser();
	}

	@After
	public void stopServer() {
		PaymentServer.paid = false;
		PaymentServer.stop();
		System.clearProperty(ImageDownloader.SERVER_URL);
	}

	@Test
	public void checkoutStartsWithInitializeThenInitAndBackCancelsIt() {
		CheckoutActivity checkout = checkout();
		assertEquals("[initialize]", PaymentServer.commands.toString());
		assertTrue(CryptoUtils.loadValue(checkout, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY") != null);
		assertTrue(dialog() instanceof SelectPaymentTypeDialog);
		assertTrue(text().contains(string(R.string.add_credit_card)) && text().contains("PayPal"));

		back();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
		assertEquals(-1, shadowOf(checkout).getResultIntent().getIntExtra("com.tactus.android.lib.ZOOZ_ERROR_CODE", 0));
		assertEquals("Canceled by the user", shadowOf(checkout).getResultIntent().getStringExtra("com.tactus.android.lib.ZOOZ_ERROR_MSG"));
		assertTrue(host.current() instanceof BillingInfoActivity);

		checkout();
		assertEquals("[initialize, init]", PaymentServer.commands.toString());
		assertTrue(dialog() instanceof SelectPaymentTypeDialog);
	}

	@Test
	public void aCardIsCheckedBeforeAnyRequestThenPaysOnce() {
		PaymentServer.paid = true;
		CheckoutActivity checkout = checkout();
		choose(host, string(R.string.add_credit_card));
		type(string(R.string.card_number), "4111111111111112");
		refused(string(R.string.invalid_credit_card));
		enterCard("01", "20", "123", "ada@example.com");
		refused(string(R.string.expiration_invalid));
		enterCard("12", YEAR, "12", "ada@example.com");
		refused(string(R.string.cvv_wrong_prefix) + 3 + string(R.string.cvv_wrong_suffix));
		enterCard("12", YEAR, "123", "ada@example");
		refused(string(R.string.email_invalid));
		assertEquals("[initialize]", PaymentServer.commands.toString());

		enterCard("12", YEAR, "123", "ada@example.com");
		tap(22);
		assertTrue(text().contains("**** 1111"));
		tap(11);
		assertTrue(text().contains(string(R.string.thank_you_title)));
		tap(string(R.string.close));
		assertEquals(1, PaymentServer.payments.size());
		Intent result = shadowOf(checkout).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
		assertEquals(PaymentServer.payments.get(0).optString("paymentToken"), result.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID"));
		assertEquals(PaymentServer.payments.get(0).optString("paymentId"), result.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID"));
		// BillingInfoActivity closes once paid.
		assertTrue(host.current() instanceof RetroPhoneProductActivity);
	}

	@Test
	public void aValidCardPaymentIsDeclinedAndTheBillingFormStaysOpen() {
		checkout();
		choose(host, string(R.string.add_credit_card));
		enterCard("12", YEAR, "123", "ada@example.com");
		tap(22);
		tap(11);
		refused("The payment was declined.");
		assertEquals(1, PaymentServer.payments.size());
		assertEquals("refused", PaymentServer.payments.get(0).optString("status"));
		leaveCheckout();
		assertTrue(host.current() instanceof BillingInfoActivity);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRememberedCardIsPaidWithItsPattern() {
		PaymentServer.paid = true;
		payWithCardAndCreatePattern();
		CheckoutActivity checkout = checkout();
		assertTrue(dialog() instanceof SelectPaymentMethodDialog);
		tap("**** 1111 ");
		tap(11);
		assertTrue(dialog() instanceof PatternCheckDialog);
		draw(0, 3, 6, 7);
		assertEquals("checkPinCode", last(PaymentServer.commands));
		assertFalse(root().findViewById(71).isEnabled());
		draw(0, 1, 2, 5, 8);
		tap(71);
		assertTrue(dialog() instanceof ThankYouPatternDialog);
		tap(51);
		assertEquals(2, PaymentServer.payments.size());
		assertEquals(PaymentServer.payments.get(1).optString("paymentToken"),
				shadowOf(checkout).getResultIntent().getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID"));
	}

	@Test
	public void savedCardsAreListedSelectedAndDeletedInAuthorizeMode() {
		PaymentServer.paid = true;
		payWithCard();
		tap(string(R.string.close));
		beforeCheckout(activity -> activity.getIntent().putExtra("com.elnerio.android.lib.ZOOZ_IS_AUTHORIZE", true));
		checkout();
		assertTrue(dialog() instanceof SelectPaymentMethodDialog);
		assertFalse(view(string(R.string.delete)).isEnabled());
		tap("**** 1111 ");
		assertTrue(view(string(R.string.delete)).isEnabled());
		tap(string(R.string.delete));
		assertEquals("deleteFundSource", last(PaymentServer.commands));
		assertFalse(text().contains("**** 1111"));

		leaveCheckout();
		checkout();
		assertTrue(dialog() instanceof SelectPaymentTypeDialog);
	}

	@Test
	public void payPalEndsAsTheLibraryHandlesACancelledPreapproval() {
		CheckoutActivity checkout = checkout();
		Dialog types = dialog();
		choose(host, "PayPal");
		assertEquals("addPayPal", last(PaymentServer.commands));
		// The preapproval came back cancelled, and the payment types show again.
		assertTrue(host.current() == checkout && dialog() != types && dialog() instanceof SelectPaymentTypeDialog);
		PayPal payPal = (PayPal) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
		assertTrue(payPal.getFundSourceId() > 0);
		assertEquals(FundSourceStatus.PENDING, payPal.getStatus());
		assertTrue(PaymentServer.payments.isEmpty());
	}

	@Test
	public void klarnaInvoiceNeedsItsFieldsAndTheGermanConsentThenPays() {
		PaymentServer.paid = true;
		checkout();
		choose(host, string(R.string.klarna_product_name));
		tap(string(R.string.next_button));
		assertTrue(text().contains(string(R.string.missing_info) + string(R.string.house_number)));
		tap(string(R.string.close));
		fillKlarna(false);
		tap(string(R.string.next_button));
		assertTrue(text().contains(string(R.string.klarna_consent)));
		tap(string(R.string.close));
		find(root(), CheckBox.class, box -> true).setChecked(true);
		tap(string(R.string.next_button));
		assertTrue(PaymentServer.payments.isEmpty());
		tap(11);
		assertTrue(dialog() instanceof ThankYouDialog);
		assertEquals("[initialize, addUserAndKlarnaAndPay]", PaymentServer.commands.toString());
		assertEquals("Klarna", PaymentServer.payments.get(0).optString("fundSourceType"));
		// no test item goes along with the purchase
		assertFalse(PaymentServer.payments.get(0).has("invoiceDetails"));
	}

	@Test
	public void qiwiInvoicePageEndsInFailureSuccessOrClose() throws Exception {
		PaymentServer.paid = true;
		CheckoutActivity checkout = checkout();
		choose(host, "Qiwi");
		tap(string(R.string.next_button));
		tap(11);
		assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("/iframe/"));
		follow("Refuse");
		assertTrue(text().contains("Error with Qiwi. Please try again."));
		tap(string(R.string.close));
		assertEquals(TransactionStatus.FAILURE, PaymentSession.getInstance().getValue("PAYMENT_STATUS"));
		// Paying again with the wallet kept from the first try opens a new invoice.
		back();
		tap(11);
		follow("Pay");
		assertTrue(text().contains(string(R.string.thank_you_text)));
		tap(string(R.string.close));
		assertEquals("SUCCESS", shadowOf(checkout).getResultIntent().getStringExtra("com.elnerio.android.lib.ZOOZ_PAYMENT_STATUS"));
		assertEquals("captured", last(PaymentServer.payments).optString("status"));

		checkout = checkout();
		choose(host, "Qiwi");
		tap(string(R.string.next_button));
		tap(11);
		tap(string(R.string.close));
		assertTrue(text().contains(string(R.string.thank_you_pending)));
		tap(string(R.string.close));
		assertEquals("PENDING", shadowOf(checkout).getResultIntent().getStringExtra("com.elnerio.android.lib.ZOOZ_PAYMENT_STATUS"));
	}

	@Test
	public void carrierBillingSendsTheSmsAndFetchesThePaymentStatus() {
		beforeCheckout(activity -> shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Vodafone"));
		checkout();
		choose(host, "Vodafone");
		tap(11);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("79079", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("RALNONEX ") && sms.getText().endsWith(" " + PaymentSession.getInstance().getString("TRX_GUID")));
		assertEquals("getPaymentStatusForCarrierBilling", last(PaymentServer.commands));
		// No operator tells the stand-in of the SMS, so the payment is not confirmed.
		assertTrue(text().contains("Your operator has not confirmed the payment yet."));
		assertTrue(PaymentServer.payments.isEmpty());
	}

	// Rules the jobs rest on

	@Test
	public void fiveWrongPatternsBlockAndForgotClearsThePinForANewCard() {
		PaymentServer.paid = true;
		payWithCardAndCreatePattern();
		checkout();
		tap("**** 1111 ");
		tap(11);
		for (int i = 0; i < 4; i++) {
			draw(0, 3, 6, 7);
		}
		assertEquals(string(R.string.pay_now), ((TextView) root().findViewById(71)).getText().toString());
		draw(0, 3, 6, 7);
		assertEquals(string(R.string.pattern_blocked_text), ((TextView) root().findViewById(72)).getText().toString());
		draw(0, 1, 2, 5, 8);
		assertEquals(5, Collections.frequency(PaymentServer.commands, "checkPinCode"));

		tap(72);
		assertTrue(dialog() instanceof AddCreditCardDialog);
		assertFalse(PaymentSession.getInstance().getBoolean("IS_PIN_REQUIRED"));
		leaveCheckout();
		checkout();
		assertTrue(dialog() instanceof SelectPaymentTypeDialog);
	}

	@Test
	public void uncheckedRememberMeForgetsTheUser() {
		PaymentServer.paid = true;
		payWithCard();
		find(root(), CheckBox.class, box -> true).setChecked(false);
		tap(string(R.string.close));
		assertEquals("rememberMe", last(PaymentServer.commands));
		checkout();
		assertTrue(dialog() instanceof SelectPaymentTypeDialog);
	}

	@Test
	public void aSavedKlarnaAccountIsListed() {
		PaymentServer.paid = true;
		checkout();
		choose(host, string(R.string.klarna_product_name));
		fillKlarna(true);
		tap(string(R.string.next_button));
		tap(11);
		tap(string(R.string.close));
		checkout();
		assertTrue(dialog() instanceof SelectPaymentMethodDialog);
		String listed = text();

		// a device whose key is gone registers anew (initialize) and keeps the account
		leaveCheckout();
		CryptoUtils.clearSecrets(host.current(), CryptoUtils.DEFAULT_STORE);
		checkout();
		assertEquals("initialize", last(PaymentServer.commands));
		assertEquals(listed, text());
	}

	/** From wherever the app is, on to a started checkout. */
	private CheckoutActivity checkout() {
		return checkout(host);
	}

	/** From the main screen (its retro handset tip) or the product page on to the billing form. */
	public static void billingForm(AppHost host) {
		if (host.current() instanceof MainActivity) {
			String tip = RuntimeEnvironment.getApplication().getString(com.ralnonex.R.string.tips_retro);
			find(host.current().getWindow().getDecorView(), TextView.class, view -> tip.equals(view.getText().toString())).performClick();
			host.settle();
		}
		if (host.current() instanceof RetroPhoneProductActivity) {
			host.click(com.ralnonex.R.id.enter_billing_page);
		}
	}

	/** From the main screen or the product page, through the billing form, on to a started checkout. */
	public static CheckoutActivity checkout(AppHost host) {
		billingForm(host);
		fill(host, com.ralnonex.R.id.billing_first_name, "Ada");
		fill(host, com.ralnonex.R.id.billing_last_name, "Lovelace");
		fill(host, com.ralnonex.R.id.billing_email, "ada@example.com");
		fill(host, com.ralnonex.R.id.billing_contact_number, "+4930123456789");
		fill(host, com.ralnonex.R.id.billing_street, "Main Street 1");
		fill(host, com.ralnonex.R.id.billing_city, "Springfield");
		fill(host, com.ralnonex.R.id.billing_state, "IL");
		fill(host, com.ralnonex.R.id.billing_zip_code, "62701");
		host.view(com.ralnonex.R.id.btn_continue).performClick();
		host.settle();
		return (CheckoutActivity) host.current();
	}

	private static void fill(AppHost host, int id, String text) {
		((EditText) host.view(id)).setText(text);
	}

	/** Back until the checkout has closed. */
	private void leaveCheckout() {
		while (host.current() instanceof CheckoutActivity) {
			back();
		}
	}

	/** Pays with a new card; the thank-you dialog is left showing. */
	private void payWithCard() {
		checkout();
		choose(host, string(R.string.add_credit_card));
		enterCard("12", YEAR, "123", "ada@example.com");
		tap(22);
		tap(11);
		assertTrue(dialog() instanceof ThankYouDialog);
	}

	/** Pays with a new card and keeps it with the pattern 0-1-2-5-8. */
	private void payWithCardAndCreatePattern() {
		payWithCard();
		tap(41);
		draw(0, 1, 2, 5, 8);
		draw(0, 1, 2, 5, 8);
		tap(32);
		assertTrue(host.current() instanceof RetroPhoneProductActivity);
		assertEquals("addPinCodeToDevice", last(PaymentServer.commands));
	}

	private static void enterCard(String month, String year, String cvv, String email) {
		type(string(R.string.card_number), "4111111111111111");
		type(string(R.string.exp_month), month);
		type(string(R.string.exp_year), year);
		type(string(R.string.cvv), cvv);
		type(string(R.string.email), email);
	}

	/** Next on the card form gives the message, which is then closed. */
	private void refused(String message) {
		if (!text().contains(message)) {
			tap(22);
		}
		assertTrue(text(), text().contains(message));
		tap(string(R.string.close));
	}

	/** Fills what the Klarna form needs besides the billing details, and the consent if asked to. */
	private void fillKlarna(boolean consent) {
		type(string(R.string.house_number), "12");
		find(root(), EditText.class, field -> string(R.string.birth_date).equals(String.valueOf(field.getHint()))).performClick();
		((DatePickerDialog) dialog()).updateDate(1980, 0, 31);
		((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		tap(string(R.string.male));
		find(root(), CheckBox.class, box -> true).setChecked(consent);
	}

	/** Follows the link of the Qiwi page on to where it leads, as its user and the web view would. */
	private void follow(String link) throws Exception {
		WebView page = webView();
		URL url = new URL(shadowOf(page).getLastLoadedUrl());
		String html = new String(url.openStream().readAllBytes(), "UTF-8");
		Matcher anchor = Pattern.compile("href=\"([^\"]+)\">" + link + "<").matcher(html);
		assertTrue(html, anchor.find());
		HttpURLConnection connection = (HttpURLConnection) new URL(url, anchor.group(1)).openConnection();
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, connection.getHeaderField("Location"));
		host.settle();
	}

	private static WebView webView() {
		return find(root(), WebView.class, view -> true);
	}

	/** Has the action run on the next checkouts before they are created. */
	private static void beforeCheckout(Consumer<Activity> action) {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				if (activity instanceof CheckoutActivity) {
					action.accept(activity);
				}
			}

			@Override public void onActivityCreated(Activity activity, Bundle state) {}
			@Override public void onActivityStarted(Activity activity) {}
			@Override public void onActivityResumed(Activity activity) {}
			@Override public void onActivityPaused(Activity activity) {}
			@Override public void onActivityStopped(Activity activity) {}
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			@Override public void onActivityDestroyed(Activity activity) {}
		});
	}


	private static View root() {
		return dialog().getWindow().getDecorView();
	}

	/** All text shown in the front dialog. */
	private static String text() {
		StringBuilder text = new StringBuilder();
		find(root(), TextView.class, view -> {
			if (view.isShown()) {
				text.append(view.getText()).append('\n');
			}
			return false;
		});
		return text.toString();
	}

	/** The view showing the text, in the front dialog. */
	private static View view(String text) {
		View view = find(root(), TextView.class, candidate -> text.equals(candidate.getText().toString()));
		assertTrue("nothing shows " + text, view != null);
		return view;
	}

	private void back() {
		host.back();
	}

	private void tap(String text) {
		view(text).performClick();
		host.settle();
	}

	private void tap(int id) {
		root().findViewById(id).performClick();
		host.settle();
	}

	/** Types into the field of the front dialog that has the hint. */
	private static void type(String hint, String text) {
		find(root(), EditText.class, field -> hint.equals(String.valueOf(field.getHint()))).setText(text);
	}

	private static String string(int id) {
		return ResourceUtil.getString(id);
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/** Picks an entry of the payment types list. */
	public static void choose(AppHost host, String name) {
		ListView list = ((SelectPaymentTypeDialog) dialog()).getPaymentTypeList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ListEntry) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				host.settle();
				return;
			}
		}
		throw new AssertionError("no payment type " + name);
	}

	/** Draws the pattern through the cells, numbered 0 to 8 row by row, on the front dialog. */
	private void draw(int... cells) {
		PatternView view = find(root(), PatternView.class, candidate -> true);
		float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
		for (int i = 0; i < cells.length; i++) {
			float x = (view.getWidth() - 3 * size) / 2 + (cells[i] % 3 + 0.5f) * size;
			float y = (view.getHeight() - 3 * size) / 2 + (cells[i] / 3 + 0.5f) * size;
			view.onTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				view.onTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		host.settle();
	}
}
