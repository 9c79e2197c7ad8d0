/*
 * Sends the "addUserAndKlarnaAndPay" command. mobilePhone goes to the two-argument BaseRequest
 * constructor, followed by the request parameters, amount, currency, trxGuid, invoice details,
 * device signature and a klarnaPno value taken from the device info. The session invoice is
 * updated and stored back before addInvoiceDetails reads the invoice. execute may replace the
 * stored SYMMETRIC_KEY and returns paymentId and paymentToken in the name and email fields of a
 * ContactInfo.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class KlarnaRequest extends BaseRequest {

	public KlarnaRequest(Context context, String mobilePhone, double amount, String currencyCode, String trxGuid) {
		super(context, mobilePhone);
		addRequestParams();
		// The double is converted with String.valueOf, so 3 becomes "3.0".
		addParam("amount", String.valueOf(amount));
		addParam("currencyCode", currencyCode);
		addParam("trxGUID", trxGuid);
		ZooZInvoice invoice = PaymentSession.getInstance().getInvoice();
		// A session with no invoice gets a new one. Building this request therefore always leaves
		// an invoice in the session.
		if (invoice == null) {
			invoice = new ZooZInvoice();
		}
		// The invoice is written back before addInvoiceDetails.
		PaymentSession.getInstance().setInvoice(invoice);
		addInvoiceDetails();
		addDeviceSignature();
		// getDeviceInfo must be non-null. klarnaPno is appended directly to params, after the
		// device signature step.
		params.add(new BasicNameValuePair("klarnaPno", PaymentSession.getInstance().getDeviceInfo().getPersonalNumber()));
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
		// Missing paymentId or paymentToken leaves that ContactInfo field unset.
		return contactInfo;
	}

	@Override
	protected final String getCommandName() {
		return "addUserAndKlarnaAndPay";
	}

	@Override
	public final Object execute() throws CheckoutException {
		return parseResponse();
	}
}
