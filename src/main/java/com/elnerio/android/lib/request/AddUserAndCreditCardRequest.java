/*
 * Registers a user and a card in one addUserAndCreditCard call. The constructor fills params and
 * the session's request attributes in the same way as AddCreditCardRequest, but puts the card
 * number in directly. execute sends through the sendRequest overload that takes only the params,
 * with no app key or udid argument. A symmetricKey in the reply is saved under SYMMETRIC_KEY in
 * the default store, where the other requests load it to encrypt APP_KEY.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.SavedCard;
import com.elnerio.android.lib.model.UserAttributes;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddUserAndCreditCardRequest extends BaseRequest {
    protected final SimpleDateFormat expirationFormat = new SimpleDateFormat("MM-yy");
    
    public AddUserAndCreditCardRequest(Context context, SavedCard card, String currencyCode) {
        super(context);

        addParam("cardNumber", card.getToken());
        addParam("cvvNumber", card.getAlias());
        addParam("expirationDate", expirationFormat.format(card.getValidDate()));
        
        // Request attributes must already be set; the edited attributes are stored back before
        // addRequestParams reads them.
        UserAttributes attributes = PaymentSession.getInstance().getRequestParams();
        addParam("userIdNumber", card.getIssuer());
        attributes.setAttribute("addressZip", card.getExpiry());
        attributes.setAttribute("email", card.getFingerprint());
        PaymentSession.getInstance().setRequestParams(attributes);
        
        addRequestParams();
        addParam("currencyCode", currencyCode);
        addInvoiceDetails();
        addDeviceSignature();
    }

    @Override
    protected final String getCommandName() {
        return "addUserAndCreditCard";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return fetchSymmetricKey();
    }

    /**
     * Returns null in every case; the key reaches callers only through the store, and a reply
     * without one leaves the stored key unchanged.
     */
    private ContactInfo fetchSymmetricKey() throws CheckoutException {
        JSONObject serverResponse = ImageDownloader.getInstance().sendRequest(params);
        try {
            JSONObject response = ResponseParser.parse(serverResponse);
            if (!response.isNull("symmetricKey")) {
                String symmetricKey = response.getString("symmetricKey");
                CryptoUtils.saveValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY", symmetricKey);
            }
        } catch (JSONException e) {
            throw new CheckoutException(e.getMessage());
        }
        return null;
    }
}
