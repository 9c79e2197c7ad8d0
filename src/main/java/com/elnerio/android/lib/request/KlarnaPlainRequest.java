/*
 * Sends the "addCreditCardAndPay" command for a device that already holds a SYMMETRIC_KEY. The
 * constructor collects card fields, the hashed PIN, amount, currency, trxGuid, a device signature
 * and invoice details, but keeps the card number aside. execute loads the stored key and adds the
 * card number passed through CipherUtils.encrypt with that key. It then sends everything through
 * sendRequest with the key passed through encrypt with APP_KEY. Unlike the first-time
 * variants, the reply's symmetricKey is ignored, and only paymentId and paymentToken are returned
 * in the name and email fields of a ContactInfo.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.SavedCard;
import com.elnerio.android.lib.model.UserAttributes;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CipherUtils;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class KlarnaPlainRequest extends BaseRequest {

    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");
    /**
     * Holds the raw token from the SavedCard until parseResponse. At that point the stored key is
     * available to transform it.
     */
    private String cardNumber;

    public KlarnaPlainRequest(Context context, SavedCard savedCard, String pinCode, double amount, String currencyCode, String trxGuid) {
        super(context);
        cardNumber = savedCard.getToken();
        addParam("cvvNumber", savedCard.getAlias());
        addParam("expirationDate", dateFormat.format(savedCard.getValidDate()));

        // getRequestParams must be non-null. The updated attributes are stored back before
        // addRequestParams runs.
        UserAttributes attributes = PaymentSession.getInstance().getRequestParams();
        addParam("userIdNumber", savedCard.getIssuer());
        attributes.setAttribute("addressZip", savedCard.getExpiry());
        attributes.setAttribute("email", savedCard.getFingerprint());
        PaymentSession.getInstance().setRequestParams(attributes);
        addRequestParams();
        // Only the CipherUtils.hashPin output of the PIN is added to params.
        addParam("pinCode", CipherUtils.hashPin(pinCode));
        // The amount uses String.valueOf, so 12.5 is sent as "12.5" and 12 as "12.0".
        addParam("amount", String.valueOf(amount));
        addParam("currencyCode", currencyCode);
        addParam("trxGUID", trxGuid);
        addDeviceSignature();
        addInvoiceDetails();
    }

    private ContactInfo parseResponse() throws CheckoutException {
        String newKey = CryptoUtils.loadValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY");

        // The card number is sent encrypted with the stored symmetric key
        addParam("cardNumber", CipherUtils.encrypt(cardNumber, newKey));

        String appKey = PaymentSession.getInstance().getString("APP_KEY");
        String encryptedAppKey = CipherUtils.encrypt(appKey, newKey);
        JSONObject jsonResponse = ImageDownloader.getInstance().sendRequest(params, encryptedAppKey, udid);
        ContactInfo contactInfo = new ContactInfo();
        try {
            JSONObject jsonObject = ResponseParser.parse(jsonResponse);
            if (!jsonObject.isNull("paymentId")) {
                contactInfo.setName(jsonObject.getString("paymentId"));
            }

            if (!jsonObject.isNull("paymentToken")) {
                contactInfo.setEmail(jsonObject.getString("paymentToken"));
            }

        } catch (JSONException e) {
            throw new CheckoutException(e.getMessage());
        }
        // Fields missing from the reply leave the matching ContactInfo values unset.
        return contactInfo;
    }

    @Override
    protected final String getCommandName() {
        return "addCreditCardAndPay";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return parseResponse();
    }
}
