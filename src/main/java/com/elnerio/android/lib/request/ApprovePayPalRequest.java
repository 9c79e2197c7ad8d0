/*
 * Sends approvePayPal for the given fund source id, with APP_KEY encrypted under the stored
 * symmetric key; the reply is not read, and null is returned.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.CipherUtils;
import com.elnerio.android.lib.support.ImageDownloader;

public final class ApprovePayPalRequest extends BaseRequest {

    public ApprovePayPalRequest(Context context, int fundSourceId) {
        super(context);
        // Sent as decimal text; for example, 42 gives 42.
        addParam("fundSourceId", String.valueOf(fundSourceId));
    }

    @Override
    protected final String getCommandName() {
        return "approvePayPal";
    }

    @Override
    public final Object execute() throws CheckoutException {
        String aesKey = CryptoUtils.loadValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY");
        String appKey = PaymentSession.getInstance().getString("APP_KEY");
        appKey = CipherUtils.encrypt(appKey, aesKey);
        ImageDownloader.getInstance().sendRequest(params, appKey, udid);
        return null;
    }
}
