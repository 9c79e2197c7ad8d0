/*
 * Sends the "addUserAndCreditCardAndPay" command built from a SavedCard, an amount, a currency
 * code and a caller-supplied trxGuid. The constructor maps SavedCard getters onto request keys and
 * writes two of them into the session's UserAttributes before addRequestParams runs. execute sends
 * params, may replace the stored SYMMETRIC_KEY, and returns a ContactInfo whose name holds
 * paymentId and whose email holds paymentToken.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.SavedCard;
import com.elnerio.android.lib.model.UserAttributes;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class KlarnaCardRequest extends BaseRequest {

	/**
	 * The format is a two-digit month, a dash and a two-digit year. One instance is kept per
	 * request and used only by the constructor.
	 */
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");

	public KlarnaCardRequest(Context context, SavedCard savedCard, double amount, String currencyCode, String trxGuid) {
		super(context);
		addParam("cardNumber", savedCard.getToken());
		addParam("cvvNumber", savedCard.getAlias());
		addParam("expirationDate", dateFormat.format(savedCard.getValidDate()));

		// getRequestParams must return a non-null UserAttributes. The values set here are written
		// back to the session before addRequestParams and stay there after this request.
		UserAttributes attributes = PaymentSession.getInstance().getRequestParams();
		addParam("userIdNumber", savedCard.getIssuer());
		attributes.setAttribute("addressZip", savedCard.getExpiry());
		attributes.setAttribute("email", savedCard.getFingerprint());
		PaymentSession.getInstance().setRequestParams(attributes);
		addRequestParams();
		// String.valueOf on a double always includes a decimal part, so an amount of 10 is sent as
		// "10.0".
		addParam("amount", String.valueOf(amount));
		addParam("currencyCode", currencyCode);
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
		// When paymentId or paymentToken is missing, the matching ContactInfo field is left unset.
		return contactInfo;
	}

	@Override
	protected final String getCommandName() {
		return "addUserAndCreditCardAndPay";
	}

	@Override
	public final Object execute() throws CheckoutException {
		return parseResponse();
	}
}
