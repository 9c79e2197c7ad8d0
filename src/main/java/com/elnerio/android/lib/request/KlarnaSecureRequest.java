/*
 * Sends the "addUserAndCreditCardAndSubscription" command. It takes the same SavedCard mapping,
 * session attribute updates, amount, currency, trxGuid, invoice details and device signature as
 * the one-off card payment. It adds the subscription's periodNumber, period and recurring flag
 * from PaymentSession.getSettings. execute sends params, may replace the stored SYMMETRIC_KEY, and
 * returns paymentId and paymentToken in the name and email fields of a ContactInfo.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.PaymentSettings;
import com.elnerio.android.lib.model.SavedCard;
import com.elnerio.android.lib.model.UserAttributes;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class KlarnaSecureRequest extends BaseRequest {

	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");

	public KlarnaSecureRequest(Context context, SavedCard savedCard, double amount, String currencyCode, String trxGuid) {
		super(context);
		addParam("cardNumber", savedCard.getToken());
		addParam("cvvNumber", savedCard.getAlias());
		addParam("expirationDate", dateFormat.format(savedCard.getValidDate()));

		// The session attributes are changed and stored back before addRequestParams is called,
		// and they keep the card values after this request.
		UserAttributes attributes = PaymentSession.getInstance().getRequestParams();
		addParam("userIdNumber", savedCard.getIssuer());
		attributes.setAttribute("addressZip", savedCard.getExpiry());
		attributes.setAttribute("email", savedCard.getFingerprint());
		PaymentSession.getInstance().setRequestParams(attributes);
		addRequestParams();
		// A double amount such as 25 is sent as "25.0".
		addParam("amount", String.valueOf(amount));
		addParam("currencyCode", currencyCode);

		// getSettings must return a non-null PaymentSettings with a non-null period. Otherwise
		// the constructor throws NullPointerException before the request is built.
		PaymentSettings old = PaymentSession.getInstance().getSettings();
		addParam("periodNumber", String.valueOf(old.getPeriodNumber()));
		// The period is sent as its enum constant name. recurring is sent as "true" or "false".
		addParam("period", old.getPeriod().name());
		addParam("recurring", String.valueOf(old.isRecurring()));

		addParam("trxGUID", trxGuid);
		addInvoiceDetails();
		addDeviceSignature();
	}

	private ContactInfo parseResponse() throws CheckoutException {
		JSONObject jsonResponse = ImageDownloader.getInstance().sendRequest(params);
		ContactInfo contactInfo = new ContactInfo();
		try {
			JSONObject jsonObject = ResponseParser.parse(jsonResponse);
			if (!jsonObject.isNull("symmetricKey")) {
				String newKey = jsonObject.getString("symmetricKey");
				CryptoUtils.saveValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY", newKey);
			}

			if (!jsonObject.isNull("paymentId")) {
				contactInfo.setName(jsonObject.getString("paymentId"));
			}

			if (!jsonObject.isNull("paymentToken")) {
				contactInfo.setEmail(jsonObject.getString("paymentToken"));
			}

		} catch (JSONException e) {
			throw new CheckoutException(e.getMessage());
		}
		// Fields missing from the reply leave the matching ContactInfo values unset.
		return contactInfo;
	}

	@Override
	protected final String getCommandName() {
		return "addUserAndCreditCardAndSubscription";
	}

	@Override
	public final Object execute() throws CheckoutException {
		return parseResponse();
	}
}
