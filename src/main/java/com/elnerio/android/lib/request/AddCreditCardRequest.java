/*
 * Adds a card to an existing user with the addCreditCard command. The constructor copies the
 * card's fields into params and into the session's request attributes, then appends the request
 * attributes, a hashed pin, the currency, device signatures and the invoice. The card number is
 * held back until execute, which loads SYMMETRIC_KEY from the default store, encrypts the number
 * and APP_KEY with it, and sends. The reply is not read, and null is returned.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.SavedCard;
import com.elnerio.android.lib.model.UserAttributes;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.CipherUtils;
import com.elnerio.android.lib.support.ImageDownloader;

import java.text.SimpleDateFormat;

public final class AddCreditCardRequest extends BaseRequest {
    protected final SimpleDateFormat expirationFormat = new SimpleDateFormat("MM-yy");
    /**
     * Kept out of params in the constructor because the key that encrypts it is only loaded in
     * execute.
     */
    private String cardNumber;

    public AddCreditCardRequest(Context context, SavedCard card, String currencyCode) {
        super(context);
        cardNumber = card.getToken();
        addParam("cvvNumber", card.getAlias());
        addParam("expirationDate", expirationFormat.format(card.getValidDate()));
        
        // Request attributes must already be set, since setAttribute is called on them; the edited
        // attributes are stored back and then read by addRequestParams below.
        UserAttributes attributes = PaymentSession.getInstance().getRequestParams();
        addParam("userIdNumber", card.getIssuer());
        attributes.setAttribute("addressZip", card.getExpiry());
        attributes.setAttribute("email", card.getFingerprint());
        PaymentSession.getInstance().setRequestParams(attributes);
        
        addRequestParams();
        addParam("pinCode", CipherUtils.hashPin(null));
        addParam("currencyCode", currencyCode);
        addDeviceSignature();
        addInvoiceDetails();
    }

    @Override
    protected final String getCommandName() {
        return "addCreditCard";
    }

    @Override
    public final Object execute() throws CheckoutException {
        String aesKey = CryptoUtils.loadValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY");
        // The card number is only sent encrypted with the symmetric key
        addParam("cardNumber", CipherUtils.encrypt(cardNumber, aesKey));
        String appKey = PaymentSession.getInstance().getString("APP_KEY");
        appKey = CipherUtils.encrypt(appKey, aesKey);
        ImageDownloader.getInstance().sendRequest(params, appKey, udid);
        return null;
    }
}
