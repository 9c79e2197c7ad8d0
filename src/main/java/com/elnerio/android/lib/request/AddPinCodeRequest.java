/*
 * Sends addPinCodeToDevice with the pin as given and APP_KEY encrypted under the stored symmetric
 * key; the reply is not read, and null is returned.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.CipherUtils;
import com.elnerio.android.lib.support.ImageDownloader;

public final class AddPinCodeRequest extends BaseRequest {
    
    public AddPinCodeRequest(Context context, String pinCode) {
        super(context);
        // Not hashed here, unlike in CheckPinCodeRequest, and left out by addParam when empty.
        addParam("pinCode", pinCode);
    }

    @Override
    protected final String getCommandName() {
        return "addPinCodeToDevice";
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
