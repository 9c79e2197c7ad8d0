/*
 * Pays with a saved fund source through the doPay command. The constructor adds the request
 * attributes, amount, currency, transaction id, pin and fund source id, then the invoice details.
 * fetchPaymentResult sends them with APP_KEY encrypted under the stored symmetric key and maps the
 * reply onto a new ContactInfo. The payment id goes to its name and the payment token to its
 * email, the layout finishWithResult reads.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.CipherUtils;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class DoPayRequest extends BaseRequest {

    /**
     * The comment argument is sent hashed as pinCode, and fundSourceIndex is sent as
     * fundSourceId.
     */
    public DoPayRequest(Context context, String comment, double payAmount, String currencyCode, int fundSourceIndex, String trxGuid) {
        super(context);
        addRequestParams();
        // The text comes from String.valueOf on a double; for example, 10 gives 10.0 and 12.5
        // gives 12.5.
        addParam("amount", String.valueOf(payAmount));
        addParam("currencyCode", currencyCode);
        addParam("trxGUID", trxGuid);
        addParam("pinCode", CipherUtils.hashPin(comment));
        // For example, an index of 3 gives 3.
        addParam("fundSourceId", String.valueOf(fundSourceIndex));
        addInvoiceDetails();
    }

    @Override
    protected final String getCommandName() {
        return "doPay";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return fetchPaymentResult();
    }

    public final ContactInfo fetchPaymentResult() throws CheckoutException {
        String aesKey = CryptoUtils.loadValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY");
        String appKey = PaymentSession.getInstance().getString("APP_KEY");
        appKey = CipherUtils.encrypt(appKey, aesKey);
        JSONObject serverResponse = ImageDownloader.getInstance().sendRequest(params, appKey, udid);
        ContactInfo contactInfo = new ContactInfo();
        try {
            JSONObject response = ResponseParser.parse(serverResponse);
            // Each field is optional, so a missing one leaves its ContactInfo field unset; a JSON
            // type error becomes a CheckoutException.
            if (!response.isNull("paymentId")) {
                String paymentId = response.getString("paymentId");
                contactInfo.setName(paymentId);
            }
            
            if (!response.isNull("paymentToken")) {
                String paymentToken = response.getString("paymentToken");
                contactInfo.setEmail(paymentToken);
            }

            // A saved Qiwi wallet is paid through a new invoice, whose page address travels in
            // the phone field, as with addEWalletAndOpenPayment.
            if (!response.isNull("qiwiRedirectUrl")) {
                contactInfo.setPhone(response.getString("qiwiRedirectUrl"));
            }
        } catch (JSONException e) {
            throw new CheckoutException(e.getMessage());
        }
        return contactInfo;
    }
}
