package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.Encryption;
import com.elnerio.android.lib.support.ImageDownloader;

public final class CheckPinCodeRequest extends BaseRequest {
    
    public CheckPinCodeRequest(Context context, String pinCode) {
        super(context);
        // Encrypted with the one-argument encrypt, which takes no symmetric key.
        addParam("pinCode", Encryption.encrypt(pinCode));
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
     * Returns true whenever sendRequest returns without throwing; the reply is not read.
     */
    public final Boolean checkPin() throws CheckoutException {
        String aesKey = CryptoUtils.getSecret(context, CryptoUtils.PREFERENCES_NAME, "SYMMETRIC_KEY");
        String appKey = PaymentSession.getInstance().getString("APP_KEY");
        appKey = Encryption.encrypt(appKey, aesKey);
        ImageDownloader.getInstance().sendRequest(params, appKey, udid);
        return true;
    }
}
