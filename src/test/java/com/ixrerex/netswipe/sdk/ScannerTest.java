package com.ixrerex.netswipe.sdk;

import static com.ralnonex.AppHost.dialog;
import static com.ralnonex.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.CheckoutTest;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.creditcard.AddCreditCardDialog;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResourceUtil;
import com.ixrerex.netswipe.sdk.card.CardScanLayouts;
import com.ixrerex.netswipe.sdk.card.Strings;
import com.ixrerex.netswipe.sdk.core.NetswipeScanSDK;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.ocr.impl.smartEngines.swig.CardEngine;
import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;
import com.ralnonex.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.PaymentServer;

/**
 * The card scanner's jobs, opened as the app opens it: the camera button of the checkout's
 * add-card form (main screen, the retro handset tip, its product page, Buy, the billing form,
 * Continue, add credit card), on a point of sale that turns the scanner on. Robolectric's camera is
 * the device's (a back and a front one), the OCR engine stand-in sees the card presented to it.
 */
@RunWith(HostRunner.class)
public class ScannerTest {

	private static final String VISA = "4111111111111111";

	private AppHost host;

	@Before
	public void startApp() throws Exception {
		System.setProperty(ImageDownloader.SERVER_URL, PaymentServer.start());
		camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		host = new AppHost().launchAsReturningUser();
	}

	@After
	public void stop() {
		CardEngine.presentCard(null);
		PaymentServer.stop();
		System.clearProperty(ImageDownloader.SERVER_URL);
	}

	// The jobs

	@Test
	public void theCameraButtonOpensTheScannerOnTheCamera() {
		ScanCardActivity scanner = openScanner(addCardForm());
		ShadowCamera camera = shadowOf(scanner.camera);
		assertTrue(camera.isPreviewing());
		assertSame(scanner.previewView.getHolder(), camera.getPreviewDisplay());
		assertEquals(90, camera.getDisplayOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, scanner.getRequestedOrientation());
		// laid out: the preview in the camera's 4:3, the card frame 6.75 % in from its sides
		host.run(100);
		int width = scanner.previewView.getWidth();
		assertEquals(width * scanner.previewSize.width / scanner.previewSize.height, scanner.previewView.getHeight());
		assertEquals(width - 2 * (int) (width * 0.0675), scanner.overlayView.getWidth());
		for (int id : new int[] {CardScanLayouts.overlayId, CardScanLayouts.frameCardId, CardScanLayouts.scanFrameId,
				CardScanLayouts.hintViewId, CardScanLayouts.titleBoxId, CardScanLayouts.logoRowId}) {
			assertNotNull(scanner.findViewById(id));
		}
		// the footer shows the logos of the cards the point of sale takes
		assertNotNull(scanner.findViewById(CardScanLayouts.visaId));
		assertNotNull(scanner.findViewById(CardScanLayouts.amexId));
		assertNull(scanner.findViewById(CardScanLayouts.dinersId));
		// the form turns keying in off: the hint only tells what to do
		assertFalse(scanner.hintView.hasOnClickListeners());

		// Robolectric's camera has no torch mode, only the flash's "on"
		scanner.findViewById(CardScanLayouts.centerLeftId).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_ON, scanner.camera.getParameters().getFlashMode());
		scanner.findViewById(CardScanLayouts.centerLeftId).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, scanner.camera.getParameters().getFlashMode());
		scanner.overlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(camera.hasRequestedAutoFocus());

		// turned to landscape: the hint turns with the device, the camera restarts
		scanner.orientationListener.onOrientationChanged(270);
		host.settle();
		assertEquals(90f, scanner.hintView.getRotation(), 0f);
		assertNotSame(camera, shadowOf(scanner.camera));

		scanner.findViewById(CardScanLayouts.centerRightId).performClick();
		host.settle();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(scanner.camera).isPreviewing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPresentedCardIsCapturedAndShownForTheUserToFinish() throws Exception {
		Dialog form = addCardForm();
		ScanCardActivity scanner = openScanner(form);
		ShadowCamera camera = shadowOf(scanner.camera);
		byte[] frame = new byte[scanner.previewSize.width * scanner.previewSize.height * 3 / 2];
		camera.invokePreviewCallback(frame);
		assertEquals(View.VISIBLE, scanner.overlayView.getVisibility());

		CardEngine.presentCard(VISA);
		// a frame within a seventh of a second of the last one is not looked at
		camera.invokePreviewCallback(frame);
		assertFalse(scanner.cardCaptured);
		Thread.sleep(150);
		camera.invokePreviewCallback(frame);
		assertTrue(scanner.cardCaptured);
		assertFalse(camera.isPreviewing());
		// the frame itself, as the camera gave it
		assertEquals(scanner.previewSize.height, scanner.capturedBitmap.getHeight());
		assertFalse(scanner.previewView.willNotDraw());
		assertEquals(100, shadowOf((Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		host.settle();
		EnterCardDetailsActivity details = (EnterCardDetailsActivity) host.current();
		EditText number = details.cardNumberField.getmTextField();
		assertEquals("4111 1111 1111 1111", number.getText().toString());
		assertEquals("•••• •••• •••• 1111", number.getLayout().getText().toString());
		assertEquals(View.GONE, details.findViewById(CardScanLayouts.expiryFieldId).getVisibility());
		details.finishButton.performClick();
		host.settle();
		assertTrue(host.current() instanceof CheckoutActivity);
		assertSame(form, dialog());
		assertEquals(VISA, numberField().getText().toString());
	}

	@Test
	public void aKeyedInCardPassesTheCardChecksOnItsWayToTheForm() {
		EnterCardDetailsActivity details = keyIn(addCardForm());
		EditText number = details.cardNumberField.getmTextField();
		number.setText("4111111111111112");
		assertEquals("4111 1111 1111 1112", number.getText().toString());
		assertFalse(details.finishButton.isEnabled());

		details.findViewById(CardScanLayouts.expiryInputId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2030, 6, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("07/2030", ((TextView) details.findViewById(CardScanLayouts.expiryInputId)).getText().toString());

		// a Diners card passes the Luhn check, but this point of sale does not take it
		number.setText("30569309025904");
		details.finishButton.performClick();
		assertEquals(Strings.getString(details, "error_message_unsupported_card"),
				((TextView) details.findViewById(CardScanLayouts.progressTextId)).getText().toString());
		details.findViewById(CardScanLayouts.tryAgainButtonId).performClick();
		number.setText(VISA);
		details.finishButton.performClick();
		host.settle();
		assertTrue(host.current() instanceof CheckoutActivity);
		assertEquals(VISA, numberField().getText().toString());
	}

	@Test
	public void backInTheScannerCancelsAndLeavesTheFormAsItWas() {
		Dialog form = addCardForm();
		numberField().setText("4111");
		ScanCardActivity scanner = openScanner(form);
		pressBack(scanner);
		assertTrue(host.current() instanceof CheckoutActivity);
		assertSame(form, dialog());
		assertEquals("4111", numberField().getText().toString());
		assertTrue(logged("Ixrerex", "User canceled"));

		ShadowCamera.clearCameraInfo();
		form.findViewById(23).performClick();
		host.settle();
		assertTrue(host.current() instanceof CheckoutActivity);
		assertTrue(logged("Ixrerex", "Platform not supported"));
	}

	@Test
	public void theBackofficeChecksFailAndTheScanGoesOnLocally() {
		ScanCardActivity scanner = openScanner(addCardForm());
		capture(scanner, VISA);
		host.settle();
		assertTrue(logged("RemoteManager", "Target host is null"));
		EnterCardDetailsActivity details = (EnterCardDetailsActivity) host.current();
		assertTrue(details.finishButton.isEnabled());
		assertEquals(View.VISIBLE, details.finishButton.getVisibility());
	}

	// Rules the jobs rest on

	@Test
	public void theCameraSwitchedToIsTheOneOpenedNextTime() {
		Dialog form = addCardForm();
		ScanCardActivity scanner = openScanner(form);
		scanner.findViewById(CardScanLayouts.centerRightId).performClick();
		host.settle();
		pressBack(scanner);
		openScanner(form);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void backFromTheCardDetailsScansAnew() {
		Dialog form = addCardForm();
		ScanCardActivity scanner = openScanner(form);
		capture(scanner, "5500000000000004");
		host.settle();
		pressBack(host.current());
		assertSame(scanner, host.current());
		assertTrue(shadowOf(scanner.camera).isPreviewing());
		assertEquals(View.VISIBLE, scanner.hintView.getVisibility());
		capture(scanner, VISA);
		host.settle();
		EnterCardDetailsActivity details = (EnterCardDetailsActivity) host.current();
		assertEquals("4111 1111 1111 1111", details.cardNumberField.getmTextField().getText().toString());
		details.finishButton.performClick();
		host.settle();
		assertSame(form, dialog());
		assertEquals(VISA, numberField().getText().toString());
	}

	@Test
	public void aKeyedInNumberIsCutToTheLengthOfItsType() {
		EnterCardDetailsActivity details = keyIn(addCardForm());
		EditText number = details.cardNumberField.getmTextField();
		number.setText("37828224631000512");
		assertEquals("3782 822463 10005", number.getText().toString());
		assertTrue(details.finishButton.isEnabled());
		number.setText("41111111111111119");
		assertEquals("4111 1111 1111 1111", number.getText().toString());
		assertTrue(details.finishButton.isEnabled());
	}

	// Helpers

	/** From the main screen to the checkout's add-card form. */
	private Dialog addCardForm() {
		assertTrue(host.current() instanceof MainActivity);
		CheckoutTest.checkout(host);
		CheckoutTest.choose(host, ResourceUtil.getString(R.string.add_credit_card));
		assertTrue(dialog() instanceof AddCreditCardDialog);
		return dialog();
	}

	/** The form's camera button, on to a scanner whose OCR engine is up. */
	private ScanCardActivity openScanner(Dialog form) {
		form.findViewById(23).performClick();
		host.settle();
		ScanCardActivity scanner = (ScanCardActivity) host.current();
		for (int i = 0; i < 100 && scanner.ocrEngine == null; i++) {
			sleep(20);
			host.settle();
		}
		assertNotNull(scanner.ocrEngine);
		return scanner;
	}

	/**
	 * The form keeps keying in off; here the scanner is opened by a host that allows it, with the
	 * form as its callback, and the user taps the hint to key the card in.
	 */
	private EnterCardDetailsActivity keyIn(Dialog form) {
		NetswipeScanSDK.createNetswipeScanner(host.current(), "token", "secret", (AddCreditCardDialog) form, Arrays.asList(
				CreditCardType.VISA, CreditCardType.MASTER_CARD, CreditCardType.DISCOVER, CreditCardType.AMERICAN_EXPRESS))
				.openNetswipeScanner();
		host.settle();
		((ScanCardActivity) host.current()).hintView.performClick();
		host.settle();
		return (EnterCardDetailsActivity) host.current();
	}

	/** Frames of the presented card until the scanner has captured it. */
	static void capture(ScanCardActivity scanner, String number) {
		CardEngine.presentCard(number);
		byte[] frame = new byte[scanner.previewSize.width * scanner.previewSize.height * 3 / 2];
		for (int i = 0; i < 10 && !scanner.cardCaptured; i++) {
			shadowOf(scanner.camera).invokePreviewCallback(frame);
			sleep(150);
		}
		assertTrue(scanner.cardCaptured);
	}

	private void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.settle();
	}

	private static void camera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static EditText numberField() {
		String hint = ResourceUtil.getString(R.string.card_number);
		return find(dialog().getWindow().getDecorView(), EditText.class, field -> hint.equals(String.valueOf(field.getHint())));
	}

}
