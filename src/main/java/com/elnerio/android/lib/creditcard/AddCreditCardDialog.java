/*
 * Builds a dialog where the user enters a card number, expiry month and year, CVV, email and,
 * depending on session settings, an ID number and a postal code; checks them when Next is pressed;
 * and stores the result in the payment session as a pending saved card. createContentView builds
 * the widget tree and assigns the widget fields, so it must run before populateFields, which uses
 * those fields to prefill from session attributes or, when editing, from the selected saved card,
 * and then attaches the watchers and click listeners. detectCardType swaps the card-type icon and
 * flips it only when the number moves between recognized and unrecognized. onClick dispatches on
 * the view ids 21, 22 and 23 (CVV help, validate and submit, camera scan), and the scanner
 * callback writes the scanned number back into the card number field.
 */
package com.elnerio.android.lib.creditcard;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.core.INetswipeScannerCallback;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.core.NetswipeScanSDK;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.animation.CardFlipAnimation;
import com.elnerio.android.lib.drawable.ActionButton;
import com.elnerio.android.lib.drawable.DividerView;
import com.elnerio.android.lib.drawable.InfoButtonDrawable;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.Analytics;
import com.elnerio.android.lib.support.CardValidator;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.EmailValidator;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.PhoneKeyListener;
import com.elnerio.android.lib.support.ResourceUtil;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.SavedCard;
import com.elnerio.android.lib.model.UserAttributes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Add Credit card dialog, Front-side where user can input the required data
 * (card number, expiry + cvv). Also supports drawing in the card-type icon
 * corresponding to the card number which was given (flipping to the back side
 * in case card number is not valid)
 */
public class AddCreditCardDialog extends BaseFlowDialog implements View.OnClickListener, INetswipeScannerCallback {

	ActionButton	nextButton;

	private LinearLayout	expiryRow;

	EditText		cardNumberField;

	EditText		expMonthField;

	EditText		expYearField;

	EditText		cvvField;

	EditText		emailField;

	EditText		idField;

	EditText		zipField;

	private ImageView		cardTypeIcon;

	private ImageButton		cvvHelpButton;

	private ImageButton		cameraButton;

	/**
	 * Holds the four-digit current year by default, but onClick overwrites it with the two-digit
	 * value typed in the year field, so its meaning depends on which method last set it.
	 */
	private int				expYear;

	/**
	 * Zero-based month, as Calendar.MONTH uses: January is 0 and December is 11.
	 */
	private int				expMonth;

	private LinearLayout	nextButtonRow;

	private LinearLayout.LayoutParams	nextButtonParams;

	private ScrollView		scrollView;

	private LinearLayout	formLayout;

	/**
	 * Together with cardBackShown, records which face the icon currently shows so detectCardType
	 * flips it only on a change; populateFields starts them at false and true.
	 */
	private boolean			isCardRecognized;

	private boolean			cardBackShown;

	private TextWatcher		cardNumberWatcher	= new CardNumberWatcher(this);

	private TextWatcher		cvvWatcher			= new CardExpiryWatcher(this);

	InputMethodManager		inputMethodManager;

	/**
	 * Stays null until the editing prefill or a passing expiry check assigns it; submit reads it
	 * only after the expiry check has set it.
	 */
	private Calendar		expiryDate;

	/**
	 * The card being built; detectCardType sets its type, and a successful submit fills the
	 * remaining fields and stores it in the session.
	 */
	private SavedCard		creditCard;

	private String			countryCode;

	private boolean			editing;

	/**
	 * Static, so the value is shared by all instances; the constructor assigns it only when the
	 * IXREREX flag is on, otherwise it keeps whatever an earlier instance set.
	 */
	private static String	apiToken;

	private static String	apiSecret;

	private NetswipeScanSDK	scanner;

	/**
	 * CTOR.
	 * 
	 * @param isInEditPayment
	 *            <CODE>true</CODE> is it is part of the edit-credit card
	 *            payment flow.
	 */
	public AddCreditCardDialog(boolean isInEditPayment) {
		// The dialog is attached to whichever activity the tracker reports as current, so it must
		// be created while that activity is live.
		super(ActivityTracker.getInstance().getCurrentActivity());
		editing = isInEditPayment;
		expiryDate = null;
		creditCard = new SavedCard();
		inputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Compared with "SHVA" in populateFields and onClick to decide whether the ID field is
		// shown and validated.
		countryCode = PaymentSession.getInstance().getCheckoutInfo()
				.getPosFundTarget();
		
		if (PaymentSession.getInstance().getBoolean("IXREREX")) {
			String ixrerexToken = PaymentSession.getInstance().getString("IXREREX_API_TOKEN");
			if (!Formats.isEmpty(ixrerexToken)) {
				apiToken = ixrerexToken;
			}
			else {
				apiToken = "IXREREX_API_TOKEN_PLACEHOLDER";
			}
			
			String secret = PaymentSession.getInstance().getString("IXREREX_API_SECRET");
			if (!Formats.isEmpty(secret)) {
				apiSecret = secret;
			}
			else {
				apiSecret = "IXREREX_API_SECRET_PLACEHOLDER";
			}
		}
	}

	public final void populateFields() {
		// Resize mode shrinks the window when the keyboard opens, so the scroll view can still
		// reach the lower fields.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Defaults expiry to the current month and year; editing mode overwrites both from the
		// saved card.
		Calendar calendar = Calendar.getInstance();
		expYear = calendar.get(Calendar.YEAR);
		expMonth = calendar.get(Calendar.MONTH);

		nextButton.setOnClickListener(this);
		
		if (PaymentSession.getInstance().getBoolean("IXREREX")) {
			// The camera button is only added to the layout when the same flag is on, so the
			// listener is attached only then.
			cameraButton.setOnClickListener(this);
		}

		// With the back shown and nothing recognized, the first recognized number triggers one
		// flip, and an unrecognized number does not flip again.
		isCardRecognized = false;
		cardBackShown = true;

		UserAttributes userRequestParams = PaymentSession.getInstance().getRequestParams();
		if (userRequestParams != null) {
			String email = (String) userRequestParams.getAttributes().get("email");
			if (!Formats.isEmpty(email)) {
				emailField.setText(email);
			}

			String ownerId = (String) userRequestParams.getAttributes().get("userIdNumber");
			if (!Formats.isEmpty(ownerId)) {
				idField.setText(ownerId);
			}
		}

		// The field object is only detached from the layout, not cleared; onClick checks
		// countryCode again before validating it.
		if (!"SHVA".equals(countryCode)) {
			formLayout.removeView(idField);
		}

		if (PaymentSession.getInstance().getBoolean("ZIP_CODE_REQUIRED")) {
			if (userRequestParams != null && userRequestParams.getAttributes() != null &&
					userRequestParams.getAttributes().containsKey("addressZip")) {
				zipField.setText((CharSequence) userRequestParams.getAttributes().get("addressZip"));
			}
		} else {
			// Without the flag the zip field is removed and the zip check in onClick is skipped.
			formLayout.removeView(zipField);
		}

		if (editing) {
			// In edit mode the selected fund source is read back into the fields; anything that is
			// not a SavedCard is ignored.
			FundSource selectedFundSource = ((FundSource) PaymentSession
					.getInstance()
					.getValue("SELECTED_FUND_SOURCE"));
			if (selectedFundSource != null && selectedFundSource instanceof SavedCard) {
				SavedCard selectedCreditCard = (SavedCard) selectedFundSource;

				String cardNumber = selectedCreditCard.getToken();
				cardNumberField.setText(cardNumber);
				detectCardType(cardNumber);

				Date expiry = selectedCreditCard.getValidDate();
				expiryDate = Calendar.getInstance();
				expiryDate.setTime(expiry);

				expYear = expiryDate.get(Calendar.YEAR);
				expMonth = expiryDate.get(Calendar.MONTH);

				// Converts back to the on-screen form, e.g. a saved expiry in the third month of
				// 2027 gives MONTH 2, shown as "3", and year 2027 shown as "27".
				expMonthField.setText(String.valueOf(expMonth + 1));
				expYearField.setText(String.valueOf(expYear - 2000));

				// These getters mirror the setters used on submit in onClick, so a change to which
				// field maps where must be made in both places.
				String ownerId = selectedCreditCard.getIssuer();
				String ownerEmail = selectedCreditCard.getExpiry();
				String zipCode = selectedCreditCard.getFingerprint();

				if ("SHVA".equals(countryCode) && !Formats.isEmpty(ownerId)) {
					idField.setText(ownerId);
				}

				if (!Formats.isEmpty(zipCode)) {
					emailField.setText(zipCode);
				}

				if (PaymentSession.getInstance().getBoolean("ZIP_CODE_REQUIRED")) {
					zipField.setText(ownerEmail);
				}

				cvvField.setText(selectedCreditCard.getAlias());
				nextButton.setEnabled(true);
			}

			// After the prefill, the session selection is replaced by the first available item, or
			// removed if there are none.
			List<FundSource> availableCreditCards = PaymentSession
					.getInstance()
					.getItems();
			if (availableCreditCards != null && !availableCreditCards.isEmpty()) {
				PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", availableCreditCards.get(0));
			} else {
				PaymentSession
						.getInstance()
						.removeValue("SELECTED_FUND_SOURCE");
			}
		}

		// Watchers are added after all the prefill setText calls, so the prefill does not fire
		// them.
		cardNumberField.addTextChangedListener(cardNumberWatcher);
		expMonthField.addTextChangedListener(new ExpMonthWatcher(this));
		expYearField.addTextChangedListener(new ExpYearWatcher(this));
		cvvField.addTextChangedListener(cvvWatcher);
		idField.addTextChangedListener(new ZipCodeWatcher(this));

		cvvHelpButton.setOnClickListener(this);

		// Focus starts on the card number, the first field checked on submit.
		cardNumberField.requestFocus();
	}

	/**
	 * Builds the widget tree top to bottom: header, divider, scrolling form, Next button row and
	 * footer; visibility of the optional fields is decided later in populateFields.
	 */
	@Override
	protected final View createContentView() {

		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.setBackgroundColor(0xffeeeeee);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		DialogHeaderView headerView = new DialogHeaderView(getContext());

		mainLayout.addView(headerView);

		DividerView divider = new DividerView(getContext(), true);
		mainLayout.addView(divider);

		int padding = DensityUtils.dpToPx(10);

		// Weight 1 lets the scroll view take the height left over, keeping the button row and
		// footer below it on screen.
		scrollView = new ScrollView(getContext());
		mainLayout.addView(scrollView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		formLayout = new LinearLayout(getContext());
		formLayout.setOrientation(LinearLayout.VERTICAL);
		formLayout.setPadding(padding, 0, padding, 0);

		scrollView.addView(formLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		LinearLayout titleLayout = new LinearLayout(getContext());
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		boolean ixrerexEnabled = PaymentSession.getInstance().getBoolean("IXREREX");
		
		// The title row gets vertical padding only when no camera button is placed in it.
		if (!ixrerexEnabled) {
			titleLayout.setPadding(0, padding, 0, padding);
		}
		
		formLayout.addView(titleLayout, titleLayoutParams);
		
		cameraButton = new ImageButton(getContext());
		cameraButton.setImageBitmap(ResourceUtil.getDrawable(R.drawable.camera));
		cameraButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		// Id 23 is the case in onClick that launches the scanner.
		cameraButton.setId(23);
		
		LinearLayout.LayoutParams cameraParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView description = new TextView(getContext());
		LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		description.setMaxWidth(DensityUtils.dpToPx(350));
		description.setText(ResourceUtil.getString(R.string.please_enter_card_details));
		description.setTextColor(0xff221f1f);
		description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		// With the camera enabled, the description and the button swap order and text gravity for
		// right-to-left locales, so the button always sits at the trailing edge.
		if (ixrerexEnabled) {
			if (!PaymentSession.getInstance().isRightToLeftLocale()) {
				description.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.LEFT | Gravity.CENTER_VERTICAL);
	
				titleLayout.addView(description, descriptionLayoutParams);
				titleLayout.addView(cameraButton, cameraParams);
			} else {
				description.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				
				titleLayout.addView(cameraButton, cameraParams);
				titleLayout.addView(description, descriptionLayoutParams);
			}
		} else {
			titleLayout.addView(description, descriptionLayoutParams);
		}
		
		LinearLayout cardTypeLayout = new LinearLayout(getContext());
		cardTypeLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams cardTypeParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		cardTypeParams.setMargins(0, 0, 0, DensityUtils.dpToPx(5));
		formLayout.addView(cardTypeLayout, cardTypeParams);

		cardNumberField = new EditText(getContext());
		LinearLayout.LayoutParams cardNumberLayoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		cardNumberField.setHint(ResourceUtil.getString(R.string.card_number));
		cardNumberField.setGravity(Gravity.CENTER_VERTICAL);
		// Caps the entry at 16 characters.
		InputFilter[] cnPdIFS = { new InputFilter.LengthFilter(16) };
		cardNumberField.setFilters(cnPdIFS);
		cardNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		cardNumberField.setKeyListener(new PhoneKeyListener());
		cardNumberField.setOnEditorActionListener(new CardNumberEditorListener(this));
		cardTypeLayout.addView(cardNumberField, cardNumberLayoutParams);

		cardTypeIcon = new ImageView(getContext());
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				DensityUtils.dpToPx(45), DensityUtils.dpToPx(28));
		iconParams.setMargins(DensityUtils.dpToPx(5), 0, 0, 0);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		cardTypeIcon.setImageBitmap(ResourceUtil.getDrawable(R.drawable.card_back));
		cardTypeLayout.addView(cardTypeIcon, iconParams);

		expiryRow = new LinearLayout(getContext());
		expiryRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams expRowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		expRowParams.setMargins(0, 0, 0, DensityUtils.dpToPx(5));
		formLayout.addView(expiryRow, expRowParams);

		// One two-character filter is shared by month and year; onClick adds 2000 to the year, so
		// the year field holds only two digits.
		InputFilter[] expFilter = { new InputFilter.LengthFilter(2) };

		expMonthField = new EditText(getContext());
		expMonthField.setHint(ResourceUtil.getString(R.string.exp_month));
		expMonthField.setRawInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
		expMonthField.setFilters(expFilter);
		expMonthField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		expMonthField.setKeyListener(new PhoneKeyListener());
		LinearLayout.LayoutParams expMonthParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(70), LayoutParams.WRAP_CONTENT);
		expiryRow.addView(expMonthField, expMonthParams);

		expYearField = new EditText(getContext());
		expYearField.setHint(ResourceUtil.getString(R.string.exp_year));
		expYearField.setRawInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
		expYearField.setFilters(expFilter);
		expYearField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		expYearField.setKeyListener(new PhoneKeyListener());		
		LinearLayout.LayoutParams expYearParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(70), LayoutParams.WRAP_CONTENT);
		expiryRow.addView(expYearField, expYearParams);

		cvvField = new EditText(getContext());
		LinearLayout.LayoutParams cvvParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(78), LayoutParams.WRAP_CONTENT);
		cvvParams.setMargins(DensityUtils.dpToPx(1), 0, 0, 0);
		cvvField.setHint(ResourceUtil.getString(R.string.cvv));
		// Four characters allow the longest CVV length named in onClick, that of American Express.
		InputFilter[] cvvFilter = { new InputFilter.LengthFilter(4) };
		cvvField.setFilters(cvvFilter);
		cvvField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		cvvField.setSingleLine(true);
		cvvField.setKeyListener(new PhoneKeyListener());
		expiryRow.addView(cvvField, cvvParams);

		cvvHelpButton = new ImageButton(getContext());

		LinearLayout.LayoutParams cvvButtonParams = new LinearLayout.LayoutParams(
				DensityUtils.dpToPx(30), DensityUtils.dpToPx(30));
		cvvButtonParams.gravity = Gravity.CENTER_VERTICAL;
		cvvButtonParams.setMargins(DensityUtils.dpToPx(15), DensityUtils.dpToPx(3),
				DensityUtils.dpToPx(15),
				DensityUtils.dpToPx(7));

		cvvHelpButton.setBackgroundDrawable(new InfoButtonDrawable());
		cvvHelpButton.setClickable(true);
		// Id 21 is the CVV help case in onClick.
		cvvHelpButton.setId(21);
		cvvHelpButton.bringToFront();
		expiryRow.addView(cvvHelpButton, cvvButtonParams);

		emailField = new EditText(getContext());
		emailField.setGravity(Gravity.LEFT);
		emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		emailField.setHint(ResourceUtil.getString(R.string.email));
		emailField.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		InputFilter[] emailFilter = { new InputFilter.LengthFilter(50) };
		emailField.setFilters(emailFilter);

		LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		emailParams.bottomMargin = DensityUtils.dpToPx(5);
		formLayout.addView(emailField, emailParams);

		idField = new EditText(getContext());
		idField.setHint(ResourceUtil.getString(R.string.owner_id) + " "
				+ ResourceUtil.getString(R.string.id_req_for_israeli_cc));
		idField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		idField.setInputType(InputType.TYPE_CLASS_NUMBER);
		idField.setKeyListener(new PhoneKeyListener());

		// Nine characters is also the upper bound checked on submit.
		InputFilter[] idFilter = { new InputFilter.LengthFilter(9) };
		idField.setFilters(idFilter);

		LinearLayout.LayoutParams idParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		idParams.setMargins(0, 0, 0, DensityUtils.dpToPx(5));
		formLayout.addView(idField, idParams);

		zipField = new EditText(getContext());
		zipField.setGravity(Gravity.LEFT);
		zipField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		zipField.setHint(ResourceUtil.getString(R.string.zip_code));
		zipField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		InputFilter[] addressFilter = { new InputFilter.LengthFilter(20) };
		zipField.setFilters(addressFilter);
		// Pressing the editor action on the last field submits without tapping Next.
		zipField.setOnEditorActionListener(new SubmitOnEnterListener(this));

		LinearLayout.LayoutParams zipParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		formLayout.addView(zipField, zipParams);

		nextButtonRow = new LinearLayout(getContext());

		nextButtonRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams nextButtonRowParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The button row is added to mainLayout, not to the form, so it stays visible while the
		// form scrolls.
		mainLayout.addView(nextButtonRow, nextButtonRowParams);

		nextButton = new ActionButton(getContext());
		nextButtonParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		nextButtonParams.setMargins(padding, DensityUtils.dpToPx(5), padding, DensityUtils.dpToPx(3));
		nextButton.setText(ResourceUtil.getString(R.string.next_button));
		// Id 22 is the validate-and-submit case in onClick.
		nextButton.setId(22);
		nextButtonRow.addView(nextButton, nextButtonParams);

		FooterView footer = new FooterView(getContext(), false);
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		mainLayout.addView(footer, footerParams);

		return mainLayout;
	}

	/**
	 * @param cardNumber
	 *            given card number.
	 */
	CardType detectCardType(String cardNumber) {
		CardType type = CardValidator.getCardType(cardNumber);

		// Null and Other are both treated as unrecognized; creditCard keeps its last recognized
		// type in that case.
		if (type != null && type != CardType.Other) {
			cardTypeIcon.setImageBitmap(ResourceUtil.getDrawable(type.getIconResId()));
			if (!isCardRecognized) {
				animateCardIcon();
				isCardRecognized = true;
			}
			cardBackShown = false;

			creditCard.setType(type);
		} else {
			cardTypeIcon.setImageBitmap(ResourceUtil.getDrawable(R.drawable.card_back));
			if (!cardBackShown) {
				animateCardIcon();
				cardBackShown = true;
			}
			isCardRecognized = false;
		}
		return type;
	}

	private void animateCardIcon() {
		// Pivots at the icon's centre; before layout the width and height are 0, so the pivot
		// falls at the corner.
		final CardFlipAnimation rotation = new CardFlipAnimation(cardTypeIcon.getWidth() / 2.f,
				cardTypeIcon
						.getHeight() / 2.f);
		rotation.setDuration(500);
		// Fill-after keeps the icon at the animation's end state instead of snapping back.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		cardTypeIcon.startAnimation(rotation);
	}

	@Override
	protected final String getDialogTag() {
		return "AddCreditCardDialog";
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard before any action, so the help dialog, error dialog or scanner is not
		// covered.
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		scrollView.refreshDrawableState();
		switch (v.getId()) {
		case 21: {
			Analytics.trackEvent(AddCreditCardDialog.class.getSimpleName(), "btn_CVV_Help");
			ImageView cvvInstructions = new ImageView(getContext());
			cvvInstructions.setImageBitmap(ResourceUtil.getDrawable(R.drawable.cvvcards));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(201),
					DensityUtils.dpToPx(146));
			params.setMargins(0, DensityUtils.dpToPx(10), 0, 0);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			cvvInstructions.setLayoutParams(params);

			MessageDialog dialog = new MessageDialog(getContext(),
					ResourceUtil.getString(R.string.cvv_help_title),
					ResourceUtil.getString(R.string.cvv_help), true,
					cvvInstructions);
			dialog.setOnDismissListener(new SoftInputDismissListener(this));

			dialog.show();
		}
			break;

		case 22: {
			// Checks run in a fixed order (number, expiry present, month range, date range, CVV,
			// ID, email, zip); the first failure sets the only message shown.
			String errorMessage = null;
			CardType cardType = detectCardType(cardNumberField.getText().toString());

			if (!CardValidator.isValidNumber(cardNumberField.getText().toString(), cardType)) {
				errorMessage = ResourceUtil.getString(R.string.invalid_credit_card);

			} else {
				Calendar now = Calendar.getInstance();
				// Day 1 matches the day used for expiryDate, so a card expiring in the current
				// month passes while one from last month fails.
				now.set(Calendar.DAY_OF_MONTH, 1);

				if (expMonthField.length() == 0 || expYearField.length() == 0) {
					errorMessage = ResourceUtil.getString(R.string.expiration_missing);

				} else {
					// Converts to zero-based: "12" gives 11 and passes, while "13" gives 12 and
					// "0" gives -1, both rejected by the range check.
					expMonth = Integer.parseInt(expMonthField.getText().toString()) - 1;
					expYear = Integer.parseInt(expYearField.getText().toString());

					if ((expMonth > 11) || (expMonth < 0)) {
						errorMessage = ResourceUtil.getString(R.string.expiration_invalid);
					} else {

						expiryDate = Calendar.getInstance();
						// Two-digit years are read as 2000 plus the value, e.g. "27" becomes 2027.
						expiryDate.set(expYear + 2000, expMonth, 1);
						Calendar threshold = Calendar.getInstance();
						// Expiry dates more than 15 years from now are rejected.
						threshold.add(Calendar.YEAR, 15);

						if ((expiryDate.compareTo(now) == -1) || (expiryDate.compareTo(threshold) == 1)) {
							errorMessage = ResourceUtil.getString(R.string.expiration_invalid);
						}

						else {
							if (!CardValidator.isValidCvv(cvvField.getText().toString(), cardType)) {
								// The allowed length is only used to build the error text: 4 for
								// American Express, 3 for any other type.
								int allowedlength = CardType.AmericanExpress == cardType ? 4 : 3;
								errorMessage = ResourceUtil.getString(R.string.cvv_wrong_prefix)
										+ allowedlength
										+ ResourceUtil.getString(R.string.cvv_wrong_suffix);
							} else if ("SHVA".equals(countryCode) && idField.length() > 0 &&
									(idField.length() < 7 || idField.length() > 9)) {
								errorMessage = ResourceUtil.getString(R.string.id_wrong);
							} else if (emailField.length() == 0 ||
									!(new EmailValidator().isValid(emailField.getText().toString().toLowerCase()))) {
								errorMessage = ResourceUtil.getString(R.string.email_invalid);
							} else if (PaymentSession.getInstance().getBoolean("ZIP_CODE_REQUIRED")) {
								if (zipField.length() == 0) {
									errorMessage = ResourceUtil.getString(R.string.zip_missing);
								}
							}

						}
					}
				}
			}
			if (errorMessage == null) {
				Analytics.trackEvent(AddCreditCardDialog.class.getSimpleName(), "btn_Next");
				// On success the field values are copied to creditCard and the card is stored with
				// PENDING status.
				String cardNumber = cardNumberField.getText().toString();
				String cvv = cvvField.getText().toString();
				String zipCode = emailField.getText().toString();
				String ownerId = idField.getText().toString();
				Date expirationDate = expiryDate.getTime();
				creditCard.setToken(cardNumber);
				creditCard.setAlias(cvv);
				if (!Formats.isEmpty(ownerId)) {
					creditCard.setIssuer(ownerId);
				}
				creditCard.setFingerprint(zipCode);
				if (zipField.getText() != null) {
					creditCard.setExpiry(zipField.getText().toString());
				}
				creditCard.setValidDate(expirationDate);
				// Keeps the final four characters, e.g. a 16-digit number yields its last four
				// digits.
				creditCard.setLastFourDigits(cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
				creditCard.setStatus(FundSourceStatus.PENDING);

				// Stored under the same key populateFields reads in edit mode, before the dialog
				// closes with result 1.
				PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", creditCard);

				dismissWithResult(1);
			} else {
				MessageDialog dialog = new MessageDialog(getContext(), ResourceUtil.getString(R.string.error),
						errorMessage, false, null);
				dialog.show();
			}
		}
			break;
		case 23: {
			// Builds the scanner's accepted list from the checkout's accepted card types;
			// MasterCard and Visa each match either of two local types.
			List<CreditCardType> cardTypes = new ArrayList<CreditCardType>();
			for (final CreditCardType cardType : CreditCardType.values()) {
				if (CreditCardType.AMERICAN_EXPRESS == cardType &&
						PaymentSession.getInstance().getCheckoutInfo().getAcceptedCardTypes()
								.contains(CardType.AmericanExpress)) {
					cardTypes.add(cardType);
				} else if (CreditCardType.DINERS_CLUB == cardType &&
						PaymentSession.getInstance().getCheckoutInfo().getAcceptedCardTypes()
								.contains(CardType.Diners)) {
					cardTypes.add(cardType);
				} else if (CreditCardType.DISCOVER == cardType &&
						PaymentSession.getInstance().getCheckoutInfo().getAcceptedCardTypes()
								.contains(CardType.Discover)) {
					cardTypes.add(cardType);
				} else if (CreditCardType.MASTER_CARD == cardType &&
						(PaymentSession.getInstance().getCheckoutInfo().getAcceptedCardTypes()
								.contains(CardType.MasterCard) |
								PaymentSession.getInstance().getCheckoutInfo().getAcceptedCardTypes()
								.contains(CardType.LeumiMasterCard))) {
					cardTypes.add(cardType);
				} else if (CreditCardType.VISA == cardType &&
						(PaymentSession.getInstance().getCheckoutInfo().getAcceptedCardTypes()
								.contains(CardType.VISA) |
								PaymentSession.getInstance().getCheckoutInfo().getAcceptedCardTypes()
								.contains(CardType.LeumiVisa))) {
					cardTypes.add(cardType);
				} else if (CreditCardType.UNKNOWN == cardType &&
						PaymentSession.getInstance().getCheckoutInfo().getAcceptedCardTypes()
								.contains(CardType.Other)) {
					cardTypes.add(cardType);
				}
			}
			// The current activity must be a CheckoutActivity, or the cast throws.
			scanner = NetswipeScanSDK.createNetswipeScanner((CheckoutActivity)ActivityTracker.getInstance().getCurrentActivity(), apiToken, apiSecret, (INetswipeScannerCallback)this, cardTypes);

			if (PaymentSession.getInstance().getString("") != null) {
				scanner.setActionBarTextColor(0xff221f1f);
			}
			else {
				scanner.setActionBarTextColor(0x00);
			}
			scanner.setActionBarIcon(PaymentSession .getInstance().getCheckoutInfo().getLogo());
			scanner.setVibrateEffect(true);
			scanner.setTypeface(Typeface.DEFAULT_BOLD);
			// With manual input off, the scanner can only return a scanned card.
			scanner.allowManualCardInformationInput(false);
			scanner.allowManualCardDetailInput(false);
			scanner.setDebugLog(true);
            // If the scanner cannot open, the session is flagged with FORCE_EXIT and the checkout
            // activity finishes with an error instead of returning to the form.
            try {
            	scanner.openNetswipeScanner();
            } catch (Exception e) {
            	PaymentSession.getInstance().putValue("FORCE_EXIT", true);
            	((CheckoutActivity)ActivityTracker.getInstance().getCurrentActivity()).finishWithError("Missing activity declaration. Please add Ixrerex activity to AndroidManifest.xml and try again.");
            }
		}
			break;
		// Any other view routed to this listener throws.
		default:
			throw new RuntimeException(ResourceUtil.getString(R.string.error));
		}
	}
	
    @Override
    public void netswipeScannerDidFinishWithCardInfo(NetswipeCardInformation cardInformation) {
        Log.i("Ixrerex", "Scan successful");
        // Only the number is copied; the card number watcher attached in populateFields then
        // reacts to the change as it does to typing.
        cardNumberField.setText(cardInformation.getCardNumber());
    }

    @Override
    public void netswipeScannerDidCancel() {
        // A cancelled scan only logs and leaves the form unchanged.
        Log.i("Ixrerex", "User canceled");
    }

    @Override
    public void platformNotSupported() {
        // Only logs; the camera button stays usable.
        Log.i("Ixrerex", "Platform not supported");
    }
}
