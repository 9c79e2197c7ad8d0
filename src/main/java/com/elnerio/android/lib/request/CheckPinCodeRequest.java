/*
 * Checks a pin with the checkPinCode command, sending the hashed pin with APP_KEY encrypted under
 * the stored symmetric key.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.CipherUtils;
import com.elnerio.android.lib.support.ImageDownloader;

public final class CheckPinCodeRequest extends BaseRequest {
    
    public CheckPinCodeRequest(Context context, String pinCode) {
        super(context);
        // Hashed with hashPin, which takes no symmetric key.
        addParam("pinCode", CipherUtils.hashPin(pinCode));
    }
    
    @Override
    protected final String getCommandName() {
        return "checkPinCode";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return checkPin();
    }

    /**
     * Returns true whenever sendRequest returns without throwing; the reply is not read, so the
     * result never depends on its content. Returning a Boolean fits the cast in ConnectingTask.
     */
    public final Boolean checkPin() throws CheckoutException {
        String aesKey = CryptoUtils.loadValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY");
        String appKey = PaymentSession.getInstance().getString("APP_KEY");
        appKey = CipherUtils.encrypt(appKey, aesKey);
        ImageDownloader.getInstance().sendRequest(params, appKey, udid);
        return true;
    }
}
