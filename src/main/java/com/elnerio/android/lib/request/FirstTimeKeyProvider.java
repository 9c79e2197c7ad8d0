/*
 * Builds and runs the "addUserAndPayPal" command. The constructor gathers the request parameters,
 * the session's TRX_GUID and a device signature into params. execute sends them through
 * ImageDownloader.sendRequest and copies the returned fields into the stored SYMMETRIC_KEY and the
 * PayPal held under SELECTED_FUND_SOURCE. TRX_GUID is shared through PaymentSession, so every
 * request in one session that reads it sends the same value.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.PayPal;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirstTimeKeyProvider extends BaseRequest {

    public FirstTimeKeyProvider(Context context) {
        super(context);
        addRequestParams();
        // A random UUID is stored only when the session has no TRX_GUID yet. The next line
        // therefore reads either the existing value or the one just created.
        if (Formats.isEmpty(PaymentSession.getInstance().getString("TRX_GUID"))) {
            PaymentSession.getInstance().putValue("TRX_GUID", UUID.randomUUID().toString());
        }
        String trxGuid = PaymentSession.getInstance().getString("TRX_GUID");
        addParam("trxGUID", trxGuid);
        addDeviceSignature();
    }

    @Override
    protected final String getCommandName() {
        return "addUserAndPayPal";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return fetchPreapprovalKey();
    }

    public final String fetchPreapprovalKey() throws CheckoutException {
        String accountEmail = null;
        String preapprovalKey = null;
        JSONObject jsonResponse = ImageDownloader.getInstance().sendRequest(params);
        // The selected fund source must be a PayPal, or this cast throws ClassCastException. It
        // must also be non-null whenever the reply carries fundSourceId, preapprovalKey or
        // accountEmail.
        final PayPal payPalFundSource = (PayPal) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
        try {
            JSONObject jsonObject = ResponseParser.parse(jsonResponse);
            // Each field is applied only when its key is present and non-null, so a partial reply
            // leaves the other stored values as they were.
            if (!jsonObject.isNull("symmetricKey")) {
                String newKey = jsonObject.getString("symmetricKey");
                CryptoUtils.saveValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY", newKey);
            }

            if (!jsonObject.isNull("fundSourceId")) {
                payPalFundSource.setFundSourceId(jsonObject.getInt("fundSourceId"));
            }

            if (!jsonObject.isNull("preapprovalKey")) {
                preapprovalKey = jsonObject.getString("preapprovalKey");
                payPalFundSource.setPreapprovalKey(preapprovalKey);
            }

            if (!jsonObject.isNull("accountEmail")) {
                accountEmail = jsonObject.getString("accountEmail");
                payPalFundSource.setAccountEmail(accountEmail);
            }

        } catch (JSONException e) {
            // JSON errors are rethrown as CheckoutException carrying only the original message.
            throw new CheckoutException(e.getMessage());
        }

        // Returns null when the reply has no preapprovalKey. accountEmail is stored on the fund
        // source but is not returned.
        return preapprovalKey;
    }
}
