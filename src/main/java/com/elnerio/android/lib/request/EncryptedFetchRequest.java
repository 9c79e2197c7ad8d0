/*
 * Builds the "addUserAndQiwiAndGetInvoice" command from the session's PAY_AMOUNT and
 * CURRENCY_CODE, the shared TRX_GUID, a device signature, the request parameters and the invoice
 * details. Nothing is sent until execute runs. The reply may replace the stored SYMMETRIC_KEY and
 * updates the selected fund source only when it is a Qiwi. The caller gets back a ContactInfo
 * whose phone field carries qiwiRedirectUrl.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.Qiwi;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EncryptedFetchRequest extends BaseRequest {

    public EncryptedFetchRequest(Context context) {
        super(context);
        // The GUID is created only when missing, so the same TRX_GUID is reused across requests in
        // one session.
        if (Formats.isEmpty(PaymentSession.getInstance().getString("TRX_GUID"))) {
            PaymentSession.getInstance().putValue("TRX_GUID", UUID.randomUUID().toString());
        }
        String trxGuid = PaymentSession.getInstance().getString("TRX_GUID");

        // Amount and currency code are read from the session as strings and sent unchanged, with
        // no formatting.
        addParam("amount", PaymentSession.getInstance().getString("PAY_AMOUNT"));
        addParam("currencyCode", PaymentSession.getInstance().getString("CURRENCY_CODE"));
        addParam("trxGUID", trxGuid);
        addDeviceSignature();
        addRequestParams();
        addInvoiceDetails();
    }

    @Override
    protected final String getCommandName() {
        return "addUserAndQiwiAndGetInvoice";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return parseResponse();
    }

    public final ContactInfo parseResponse() throws CheckoutException {
        JSONObject jsonResponse = ImageDownloader.getInstance().sendRequest(params);
        ContactInfo contactInfo = new ContactInfo();
        // The selected source is cast only to FundSource, and each update below checks for Qiwi. A
        // missing or other-typed selection therefore skips those updates instead of throwing.
        FundSource paymentFundSource = (FundSource) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");

        try {
            JSONObject jsonObject = ResponseParser.parse(jsonResponse);
            if (!jsonObject.isNull("symmetricKey")) {
                String newKey = jsonObject.getString("symmetricKey");
                CryptoUtils.saveValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY", newKey);
            }

            if (!jsonObject.isNull("fundSourceId")) {
                // getInt runs whenever the key is present, so a non-numeric fundSourceId throws
                // JSONException even when the selection is not a Qiwi.
                int fundSourceId = jsonObject.getInt("fundSourceId");
                if(paymentFundSource != null && paymentFundSource instanceof Qiwi) {
                    paymentFundSource.setFundSourceId(fundSourceId);
                }
            }

            if (!jsonObject.isNull("referenceId")) {
                String referenceId = jsonObject.getString("referenceId");
                if(paymentFundSource != null && paymentFundSource instanceof Qiwi) {
                    ((Qiwi)paymentFundSource).setAccountId(referenceId);
                }
            }

            if (!jsonObject.isNull("qiwiRedirectUrl")) {
                // The redirect URL travels back in ContactInfo's phone field. The Qiwi token is
                // cleared in the same step.
                contactInfo.setPhone(jsonObject.getString("qiwiRedirectUrl"));
                if(paymentFundSource != null && paymentFundSource instanceof Qiwi) {
                    ((Qiwi)paymentFundSource).clearToken();
                }
            }

        } catch (JSONException e) {
            throw new CheckoutException(e.getMessage());
        }

        // The ContactInfo is empty when the reply has no qiwiRedirectUrl.
        return contactInfo;
    }
}
