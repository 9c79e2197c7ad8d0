/*
 * Registers a PayPal account with the addPayPal command, sending only the base parameters.
 * fetchPreapprovalKey sends them with APP_KEY encrypted under the stored symmetric key. It writes
 * the returned preapproval key, fund source id and account email onto the selected fund source,
 * and returns the key, or null when the reply has none.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.PayPal;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.CipherUtils;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddPayPalRequest extends BaseRequest {

    public AddPayPalRequest(Context context) {
        super(context);
    }

    @Override
    protected final String getCommandName() {
        return "addPayPal";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return fetchPreapprovalKey();
    }

    public final String fetchPreapprovalKey() throws CheckoutException {
        String aesKey = CryptoUtils.loadValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY");
        String appKey = PaymentSession.getInstance().getString("APP_KEY");
        appKey = CipherUtils.encrypt(appKey, aesKey);
        JSONObject serverResponse = ImageDownloader.getInstance().sendRequest(params, appKey, udid);
        // SELECTED_FUND_SOURCE must be a PayPal or the cast throws ClassCastException; it must
        // also be non-null whenever the reply carries any of the three fields.
        PayPal paypal = (PayPal) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
        String preapprovalKey = null;
        try {
            JSONObject response = ResponseParser.parse(serverResponse);
            // Fields are applied one at a time, so a JSONException on a later field leaves the
            // earlier ones already set.
            if (!response.isNull("preapprovalKey")) {
                preapprovalKey = response.getString("preapprovalKey");
                paypal.setPreapprovalKey(preapprovalKey);
            }
            if (!response.isNull("fundSourceId")) {
                int fundSourceId = response.getInt("fundSourceId");
                paypal.setFundSourceId(fundSourceId);
            }
            if (!response.isNull("accountEmail")) {
                String accountEmail = response.getString("accountEmail");
                paypal.setAccountEmail(accountEmail);
            }
        } catch (JSONException e) {
            throw new CheckoutException(e.getMessage());
        }
        return preapprovalKey;
    }
}
