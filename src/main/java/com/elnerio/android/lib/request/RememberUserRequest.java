/*
 * Sends the "rememberMe" command with a single rememberUserDetails flag through sendRequest.
 * The stored SYMMETRIC_KEY, passed through CipherUtils.encrypt together with APP_KEY, is sent
 * alongside it with the udid. It relies on a SYMMETRIC_KEY saved by an earlier request.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CipherUtils;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.ImageDownloader;

public final class RememberUserRequest extends BaseRequest {

    public RememberUserRequest(Context context, boolean remember) {
        super(context);
        // The flag is sent as the string "true" or "false".
        addParam("rememberUserDetails", String.valueOf(remember));
    }

    @Override
    protected final String getCommandName() {
        return "rememberMe";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return encryptAndSend();
    }

    public final Void encryptAndSend() throws CheckoutException {
        String symKey = CryptoUtils.loadValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY");
        String appKey = PaymentSession.getInstance().getString("APP_KEY");
        String encryptedAppKey = CipherUtils.encrypt(appKey, symKey);
        ImageDownloader.getInstance().sendRequest(params, encryptedAppKey, udid);

        // Always returns null, and the reply from sendRequest is not read.
        return null;
    }

}
