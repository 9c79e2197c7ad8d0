/*
 * Shows the fund source the user picked and, when its button is pressed, builds the matching
 * backend request and runs it. createContentView builds the header text, logo, title and button,
 * and loadFundSource must run after it because it fills those views from PaymentSession and wires
 * the click listener. PaymentSession is the shared state: it supplies IS_AUTHORIZE, PAY_AMOUNT,
 * CURRENCY_CODE, TRX_GUID, IS_PIN_REQUIRED and SELECTED_FUND_SOURCE, and the fields amount,
 * currency and trxGuid hold copies of them for the requests. onClick hands Qiwi sources to
 * PrepareTask and runs the other requests it builds through SubmitTask; both tasks close this
 * dialog with a result code.
 */
package com.elnerio.android.lib.creditcard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CarrierBilling;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.Klarna;
import com.elnerio.android.lib.model.PayPal;
import com.elnerio.android.lib.model.Qiwi;
import com.elnerio.android.lib.model.SavedCard;
import com.elnerio.android.lib.request.AddCreditCardRequest;
import com.elnerio.android.lib.request.AddUserAndCreditCardRequest;
import com.elnerio.android.lib.request.ApprovePayPalRequest;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.request.CarrierBillingStatusRequest;
import com.elnerio.android.lib.request.DoPayRequest;
import com.elnerio.android.lib.request.KlarnaCardRequest;
import com.elnerio.android.lib.request.KlarnaPlainRequest;
import com.elnerio.android.lib.request.KlarnaRequest;
import com.elnerio.android.lib.request.KlarnaSecureRequest;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.Analytics;
import com.elnerio.android.lib.support.CarrierBillingSender;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.LogoLoader;
import com.elnerio.android.lib.support.ResourceUtil;
import com.elnerio.android.lib.drawable.ActionButton;
import com.elnerio.android.lib.drawable.DividerView;

import java.util.List;
import java.util.UUID;

public class PayDialog extends BaseFlowDialog implements View.OnClickListener {
	/**
	 * Tag used for the analytics event in onClick; SubmitTask also logs error messages under it.
	 */
	static final String TAG = PayDialog.class.getSimpleName();
	
	private ImageView logoView;
	private TextView headerView;
	private TextView titleView;
	private LayoutParams buttonParams;
	/**
	 * Package-private so SubmitTask can disable it while a request runs and enable it again when
	 * the request ends.
	 */
	ActionButton payButton;
	
	/**
	 * Copied from SELECTED_FUND_SOURCE in loadFundSource and null until then; onClick does nothing
	 * beyond the analytics event while it is null. PrepareTask reads it too.
	 */
	FundSource fundSource;
	/**
	 * Only tested for null: when PaymentSession returns no item list, none of the views are filled
	 * and the button gets no click listener.
	 */
	private List fundSources;
	/**
	 * amount, currency and trxGuid are copies of session values used to build requests here and in
	 * PrepareTask. In authorize mode loadFundSource leaves amount at 0 and trxGuid at null.
	 */
	double amount;
	String currency;
	String trxGuid;
	
	public PayDialog() {
		// Binds the dialog to whichever activity ActivityTracker reports as current when the
		// dialog is constructed.
		super(ActivityTracker.getInstance().getCurrentActivity());

	}

	@Override
	protected final String getDialogTag() {
		return "PayDialog";
	}
	
	/**
	 * Precondition: createContentView has already built payButton, headerView, logoView and
	 * titleView, because the branches below write to all of them.
	 */
	public final void loadFundSource() {
		currency = PaymentSession.getInstance().getString("CURRENCY_CODE");
		// Amount and transaction id are only loaded for payments. In authorize mode a source is
		// only added or approved, so both are skipped.
		if (!PaymentSession.getInstance().getBoolean("IS_AUTHORIZE")) {
			amount = PaymentSession.getInstance().getDouble("PAY_AMOUNT");
			// A transaction id is created only when the session has none. Later calls reuse it, so
			// repeated loads keep the same id until onBackPressed replaces it.
			if (Formats.isEmpty(PaymentSession.getInstance().getString("TRX_GUID")))
				PaymentSession.getInstance().putValue("TRX_GUID", UUID.randomUUID().toString());
			trxGuid = PaymentSession.getInstance().getString("TRX_GUID");
		}
		
		fundSources =  PaymentSession.getInstance().getItems();
		if (fundSources != null) {
			Object fundSourceObj = PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
			// The instanceof test already rejects null. Any other type stored under the key leaves
			// fundSource unchanged and the views unfilled.
			if (fundSourceObj != null && fundSourceObj instanceof FundSource) {
				this.fundSource = (FundSource) (fundSourceObj);
				
				// Button and header wording: an approved source with a PIN required shows the next
				// label. Otherwise the DONATE_TEXT flag switches to donate wording. If neither
				// applies, the texts set in createContentView stay.
				if (this.fundSource.getStatus() == FundSourceStatus.APPROVED &&
						PaymentSession.getInstance().getBoolean("IS_PIN_REQUIRED")) {
					payButton.setText(ResourceUtil.getString(R.string.next_button));
				} else if (PaymentSession.getInstance().getBoolean("DONATE_TEXT")) {
					payButton.setText(ResourceUtil.getString(R.string.donate));
					headerView.setText(ResourceUtil.getString(R.string.donate_with));
				}
				
				// Logo and title depend on the source type. PayPal and Klarna show the source
				// name, Qiwi shows its phone number, and CreditCard shows its last four digits
				// masked, e.g. "**** 1234 ". CarrierBilling shows its own bitmap and the operator
				// name between prefix and suffix strings. The Klarna logo is loaded through
				// LogoLoader rather than from a resource. Other types leave the logo and title
				// empty.
				if (this.fundSource instanceof PayPal) {
					logoView.setImageBitmap(ResourceUtil.getDrawable(this.fundSource.getLargeIconRes()));
					titleView.setText(this.fundSource.getName());
				} else if (this.fundSource instanceof Qiwi) {
					logoView.setImageBitmap(ResourceUtil.getDrawable(this.fundSource.getLargeIconRes()));
					titleView.setText(((Qiwi) this.fundSource).getCellphoneNumber());
				} else if (this.fundSource instanceof CreditCard) {
					logoView.setImageBitmap(ResourceUtil.getDrawable(this.fundSource.getLargeIconRes()));
					String ccNumer = ((CreditCard) this.fundSource).getLastFourDigits();
					titleView.setText("**** " + ccNumer + " ");
				} else if (this.fundSource instanceof Klarna) {
					Klarna klarna = (Klarna) this.fundSource;
					LogoLoader.loadKlarnaLogo(getContext(), logoView, klarna);
					titleView.setText(this.fundSource.getName());
				} else if (this.fundSource instanceof CarrierBilling) {
					CarrierBilling carrierBilling = (CarrierBilling) this.fundSource;
					logoView.setImageBitmap(carrierBilling.getLogo());
					titleView.setText(ResourceUtil.getString(R.string.carrier_billing_pay_prefix) +
							PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME") +
							ResourceUtil.getString(R.string.carrier_billing_pay_suffix));
					
				}
					
			}

		// This is set only inside the item-list check, so without items the button stays inert.
		// When set, this dialog handles its own button in onClick.
		payButton.setOnClickListener(this);
		}
	}
	
	@Override
    protected final View createContentView() {
		final LinearLayout vMain = new LinearLayout(getContext());
		vMain.setOrientation(LinearLayout.VERTICAL);
		vMain.setBackgroundColor(0xffeeeeee);
		vMain.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout topStrip = new LinearLayout(this.getContext());
		topStrip.setOrientation(LinearLayout.HORIZONTAL);
		vMain.addView(topStrip, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		DialogHeaderView dialogHeader = new DialogHeaderView(this.getContext());
		topStrip.addView(dialogHeader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		
		int padding = DensityUtils.dpToPx(10);
		DividerView dividerView = new DividerView(getContext(), true);
		vMain.addView(dividerView);
		// Content view
		final LinearLayout vContent = new LinearLayout(getContext());
		vContent.setOrientation(LinearLayout.VERTICAL);
		vContent.setGravity(Gravity.CENTER_VERTICAL);
		vMain.addView(vContent, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		
		// Title
		headerView = new TextView(getContext());
		// Authorize mode changes the wording of both the header and the button; the flag is read
		// once and reused for the button below.
		final boolean isAuthorize = PaymentSession.getInstance().getBoolean("IS_AUTHORIZE");
		if (!isAuthorize)
			headerView.setText(ResourceUtil.getString(R.string.pay_with));
		else
			headerView.setText(ResourceUtil.getString(R.string.payment_type_added));
		
		headerView.setTypeface(Typeface.DEFAULT);
		headerView.setTextColor(0xff221f1f);
		// Side padding is 10 dp converted to pixels, while the 30 top padding is raw pixels.
		headerView.setPadding(padding, 30, padding, 0);
		headerView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		vContent.addView(headerView, viewParams);
		
		logoView = new ImageView(getContext());
		int border = DensityUtils.dpToPx(1);
		// One dp of padding on every side leaves a thin frame around the logo bitmap.
		logoView.setPadding(border, border, border, border);
	    int width = DensityUtils.dpToPx(197);
	    int height = DensityUtils.dpToPx(123);
	    LayoutParams layoutParams = new LayoutParams(width, height);
	    layoutParams.topMargin = DensityUtils.dpToPx(8);
	    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		vContent.addView(logoView, layoutParams);
		
		titleView = new TextView(getContext());
		titleView.setTypeface(Typeface.DEFAULT);
		titleView.setTextColor(0xff221f1f);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setPadding(padding, DensityUtils.dpToPx(5), padding, DensityUtils.dpToPx(5));
		vContent.addView(titleView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		payButton = new ActionButton(getContext());
		buttonParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(DensityUtils.dpToPx(10), DensityUtils.dpToPx(30),
				DensityUtils.dpToPx(10), DensityUtils.dpToPx(3));
		
		if (!isAuthorize)
			payButton.setText(ResourceUtil.getString(R.string.pay_now));
		else
			payButton.setText(ResourceUtil.getString(R.string.authorize));
		// onClick switches on id 11, so changing this id requires changing the case label there as
		// well.
		payButton.setId(11);
		vContent.addView(payButton, buttonParams);
		
		FooterView footerView = new FooterView(getContext(), true);
		vMain.addView(footerView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		return vMain;
    }
	
	@Override
	public void onBackPressed() {
		// Replaces the transaction id before closing, so the next attempt gets a fresh id instead
		// of the one used by the abandoned attempt.
		PaymentSession.getInstance().putValue("TRX_GUID", UUID.randomUUID().toString());
		trxGuid = PaymentSession.getInstance().getString("TRX_GUID");
		
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Only the pay button (id 11) is handled, and checks run in order. A Qiwi source is
		// delegated before anything else. Authorize mode submits an add or approve request. An
		// approved source that needs a PIN closes the dialog with result 7 and sends nothing.
		// Every other case builds a payment request by source type and submits it.
		switch(view.getId()) {

		case 11:
			BaseRequest request = null;
			// The event is logged even when fundSource is null and the click then does nothing.
			Analytics.trackEvent(TAG, "btn_Pay");
			if (fundSource == null)
				break;
			SavedCard card = null;
			CarrierBilling carrierBilling = null;
			// SavedCard and CarrierBilling are remembered for the branches below. A Qiwi source is
			// passed to PrepareTask and skips the rest of the method.
			if (fundSource instanceof SavedCard) {
				card = (SavedCard) fundSource;
			} else if (fundSource instanceof CarrierBilling) {
				carrierBilling = (CarrierBilling) fundSource;
			} else if (fundSource instanceof Qiwi) {
				new PrepareTask((PayDialog) this, getContext(), (Qiwi) this.fundSource).execute();
				break;
			}
			
			// Whether the stored key is empty selects the request variant. An empty key gives
			// AddUserAndCreditCardRequest when authorizing and KlarnaSecureRequest or
			// KlarnaCardRequest when paying by card. A present key gives AddCreditCardRequest or
			// KlarnaPlainRequest.
			String key = CryptoUtils.loadValue(getContext(), CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY");
			boolean isAuthorize = PaymentSession.getInstance().getBoolean("IS_AUTHORIZE");
			if (isAuthorize) {
				if (card != null) {
					if (Formats.isEmpty(key)) {
						request = new AddUserAndCreditCardRequest(getContext(), card, currency);
                    } else {
                    	request = new AddCreditCardRequest(getContext(), card, currency);
                    }
				} else if (this.fundSource instanceof PayPal) {
                    PayPal payPal = (PayPal) this.fundSource;
                    request = new ApprovePayPalRequest(getContext(), payPal.getFundSourceId());
                }

                // In authorize mode a source that is neither a SavedCard nor PayPal builds no
                // request, so the click ends here without submitting.
                if (request != null) {
                    new SubmitTask(PayDialog.this, getContext()).execute(new BaseRequest[] {request});
                }
                break;
			} else if (this.fundSource.getStatus() == FundSourceStatus.APPROVED &&
					PaymentSession.getInstance().getBoolean("IS_PIN_REQUIRED")) {
				// Result 7 closes the dialog without contacting the backend here.
				this.dismissWithResult(7);
				break;
			}

			// Card payments and DoPayRequest use the current activity as their context, while
			// Klarna and carrier-billing requests use the dialog's context.
			final Context currentContext = ActivityTracker.getInstance().getCurrentActivity();

			if (this.fundSource instanceof Klarna) {
				final Context context = getContext();
				// The billing.country request attribute is cast to String, so it must hold a
				// String or be absent.
				String country = (String) PaymentSession.getInstance().getRequestParams().getAttributes().get(
		  		      "billing.country");
				String countryCode = null;
				// Maps an English country name to the code given to KlarnaRequest, e.g. "Germany"
				// gives "DE". Any unlisted name gives "EN", and an empty or missing country leaves
				// the code null.
				if (!Formats.isEmpty(country)) {
					if (country.equals("Austria"))
						countryCode = "AT";
					else if (country.equals("Denmark"))
						countryCode = "DA";
					else if (country.equals("Germany"))
						countryCode = "DE";
					else if (country.equals("Finland"))
						countryCode = "FI";
					else if (country.equals("Norway"))
						countryCode = "NB";
					else if (country.equals("Netherlands"))
						countryCode = "NL";
					else if (country.equals("Sweden"))
						countryCode = "SV";
					else
						countryCode = "EN";
				}
				request = new KlarnaRequest(context, countryCode, amount, currency, trxGuid);
			} else if (carrierBilling != null) {
				Context context = getContext();
				try {
					// The SMS is sent from the click handler first, then a status request is built
					// with the same trxGuid. If sending throws, the message is shown and nothing
					// is submitted.
					CarrierBillingSender.send(carrierBilling.getSmsNumber(), carrierBilling.getKeyword(), PaymentSession.getInstance().getUdid(context), trxGuid);
					request = new CarrierBillingStatusRequest(getContext(), trxGuid);
				} catch (Exception e) {
					ActivityTracker.getInstance().showError(e.getMessage());
					break;
				}
			} else {
				if (card != null) {

					// Saved card payment: with a stored key KlarnaPlainRequest is used. Without
					// one, KlarnaSecureRequest is used when session settings exist, otherwise
					// KlarnaCardRequest.
					if (!Formats.isEmpty(key)) {
						 request = new KlarnaPlainRequest(currentContext, card, null,
				    			amount, currency, trxGuid);
					} else {
						if (PaymentSession.getInstance().getSettings() != null) {
							request = new KlarnaSecureRequest(currentContext, card,
				    			amount, currency, trxGuid);
						} else {
							request = new KlarnaCardRequest(currentContext, card, amount,
					        		currency, trxGuid);
						}
					}
				} else {
					// Remaining sources, including PayPal when not authorizing, pay by their fund
					// source id.
					request = new DoPayRequest(currentContext, null, amount, 
			       		 currency, fundSource.getFundSourceId(), trxGuid);
				}
			}
				
		    // Each payment branch that reaches this line has set request. SubmitTask runs it and
		    // closes the dialog with the outcome.
		    new SubmitTask(PayDialog.this, getContext()).execute(new BaseRequest[] {request});
			break;
		}
	}
}
