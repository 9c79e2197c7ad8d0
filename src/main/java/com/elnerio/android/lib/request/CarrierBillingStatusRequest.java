/*
 * Asks for a carrier billing payment's status by transaction id with
 * getPaymentStatusForCarrierBilling, adding the stored mobile operator country, name and price
 * level. It sends through the params-only sendRequest overload and saves any symmetricKey from the
 * reply to the default store. It returns a ContactInfo with the payment id as its name and the
 * payment token as its email, which is the layout finishWithResult reads.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class CarrierBillingStatusRequest extends BaseRequest {

    public CarrierBillingStatusRequest(Context context, String trxGuid) {
        super(context);
        addParam("trxGUID", trxGuid);
        addRequestParams();
        addInvoiceDetails();
        addDeviceSignature();
        // Added straight to params rather than through addParam, so all three operator keys are
        // present on every call even when the session holds no value for them.
        params.add(new BasicNameValuePair("operatorCountry", PaymentSession.getInstance().getString("MOBILE_OPERATOR_COUNTRY")));
        params.add(new BasicNameValuePair("operatorName", PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME")));
        params.add(new BasicNameValuePair("operatorPriceLevel", PaymentSession.getInstance().getString("MOBILE_OPERATOR_PRICE_LEVEL")));
    }

    @Override
    protected final String getCommandName() {
        return "getPaymentStatusForCarrierBilling";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return fetchCarrierBillingStatus();
    }

    private ContactInfo fetchCarrierBillingStatus() throws CheckoutException {
        JSONObject serverResponse = ImageDownloader.getInstance().sendRequest(params);
        ContactInfo contactInfo = new ContactInfo();
        try {
            JSONObject response = ResponseParser.parse(serverResponse);
            // Saving the key here gives later requests what they need to encrypt APP_KEY; when the
            // reply has no key, the stored one is kept.
            if (!response.isNull("symmetricKey")) {
                String symmetricKey = response.getString("symmetricKey");
                CryptoUtils.saveValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY", symmetricKey);
            }
            
            // Either field may be missing from the reply, which leaves that ContactInfo field
            // unset.
            if (!response.isNull("paymentId")) {
                String paymentId = response.getString("paymentId");
                contactInfo.setName(paymentId);
            }
            
            if (!response.isNull("paymentToken")) {
                String paymentToken = response.getString("paymentToken");
                contactInfo.setEmail(paymentToken);
            }
            
        } catch (JSONException e) {
            throw new CheckoutException(e.getMessage());
        }
        return contactInfo;
    }
}
