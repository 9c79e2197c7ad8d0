/*
 * Opens an e-wallet payment with the addEWalletAndOpenPayment command. The constructor sends the
 * session's amount, currency and transaction id, with the payment option fixed to Qiwi. execute
 * sends them with APP_KEY encrypted under the stored symmetric key and parses the reply. Ids from
 * the reply update the selected fund source only when it is a Qiwi, and the redirect address is
 * returned in the phone field of a new ContactInfo.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.Qiwi;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.CipherUtils;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddEWalletRequest extends BaseRequest {
    
    public AddEWalletRequest(Context context) {
        super(context);
        String trxGuid;
        // TRX_GUID is absent after clearSession, so a new one is made and stored; this and later
        // requests in the same session then share one id.
        if (Formats.isEmpty(PaymentSession.getInstance().getString("TRX_GUID"))) {
            PaymentSession.getInstance().putValue("TRX_GUID", UUID.randomUUID().toString());
        }

        trxGuid = PaymentSession.getInstance().getString("TRX_GUID");

        addParam("amount", PaymentSession.getInstance().getString("PAY_AMOUNT"));
        addParam("currencyCode", PaymentSession.getInstance().getString("CURRENCY_CODE"));
        addParam("trxGUID", trxGuid);
        addParam("paymentOption", "Qiwi");
        addDeviceSignature();
        addRequestParams();
        addInvoiceDetails();
    }

    @Override
    protected final String getCommandName() {
        return "addEWalletAndOpenPayment";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return fetchEWalletResult();
    }

    public final ContactInfo fetchEWalletResult() throws CheckoutException {
        String aesKey = CryptoUtils.loadValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY");
        String appKey = PaymentSession.getInstance().getString("APP_KEY");
        appKey = CipherUtils.encrypt(appKey, aesKey);
        JSONObject serverResponse = ImageDownloader.getInstance().sendRequest(params, appKey, udid);
        ContactInfo contactInfo = new ContactInfo();
        // May be null or another source type; each update below checks for a Qiwi first, so the
        // reply is parsed either way.
        FundSource qiwi = (FundSource) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
        try {
            JSONObject response = ResponseParser.parse(serverResponse);
            // isNull is true both for an absent key and for a JSON null, so missing fields are
            // skipped; a non-numeric id makes getInt throw JSONException.
            if (!response.isNull("fundSourceId")) {
                int fundSourceId = response.getInt("fundSourceId");
                if (qiwi != null && qiwi instanceof Qiwi) {
                    qiwi.setFundSourceId(fundSourceId);
                }
            }
            if (!response.isNull("referenceId")) {
                String referenceId = response.getString("referenceId");
                if (qiwi != null && qiwi instanceof Qiwi) {
                    ((Qiwi) qiwi).setAccountId(referenceId);
                }
            }
            
            // Callers read the address back through getPhone; the other ContactInfo fields stay
            // unset.
            if (!response.isNull("qiwiRedirectUrl")) {
                String redirectUrl = response.getString("qiwiRedirectUrl");
                contactInfo.setPhone(redirectUrl);
                if (qiwi != null && qiwi instanceof Qiwi) {
                    ((Qiwi) qiwi).clearToken();
                }
            }
            
        } catch (JSONException e) {
            // Only the message is kept; the JSON cause is dropped.
            throw new CheckoutException(e.getMessage());
        }

        return contactInfo;
    }
}
