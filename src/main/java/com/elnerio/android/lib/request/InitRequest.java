/*
 * Runs the "init" command for a device that already holds a SYMMETRIC_KEY. It sends the mobile
 * operator values through sendRequest together with that key, passed through
 * CipherUtils.encrypt with APP_KEY, and the udid. Each section of the reply that is present and
 * non-null replaces the matching PaymentSession value: point of sale, account, user attributes,
 * PIN requirement, system variables and fund sources. Absent sections leave the session untouched.
 * The Boolean result tells the caller whether a fundSources array came back. Unlike
 * InitializeRequest, no device signature is added and no symmetricKey is read from the reply.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.AccountDetails;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.JsonStringMap;
import com.elnerio.android.lib.model.Klarna;
import com.elnerio.android.lib.model.PayPal;
import com.elnerio.android.lib.model.PosInfo;
import com.elnerio.android.lib.model.UserAttributes;
import com.elnerio.android.lib.model.payment.PaymentType;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CipherUtils;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InitRequest extends BaseRequest {

    public InitRequest(Context context) {
        super(context);
        // Operator values are read from the session once, at construction, so later changes to
        // them are not sent by this instance.
        params.add(new BasicNameValuePair("operatorCountry", PaymentSession.getInstance().getString("MOBILE_OPERATOR_COUNTRY")));
        params.add(new BasicNameValuePair("operatorName", PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME")));
        params.add(new BasicNameValuePair("operatorPriceLevel", PaymentSession.getInstance().getString("MOBILE_OPERATOR_PRICE_LEVEL")));
    }

    private Boolean parseInitResponse() throws CheckoutException {
        String symKey = CryptoUtils.loadValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY");
        String appKey = PaymentSession.getInstance().getString("APP_KEY");
        String encryptedAppKey = CipherUtils.encrypt(appKey, symKey);

        // IS_FIRST_TIME is cleared before anything is sent, so it stays false even if the request
        // or parsing then fails.
        PaymentSession.getInstance().putValue("IS_FIRST_TIME", false);

        // Sending the encrypted symmetric key to the server
        JSONObject jsonResponse = ImageDownloader.getInstance().sendRequest(params, encryptedAppKey, udid);

        boolean itemsExist = false;
        try {
            JSONObject jsonObject = ResponseParser.parse(jsonResponse);

            if (!jsonObject.isNull("pointOfSales")) {
                PosInfo checkoutInfo = new PosInfo(context);
                // pointOfSales must be a JSON object. Any other JSON type throws
                // ClassCastException, which is not turned into CheckoutException.
                checkoutInfo.loadJson((JSONObject) jsonObject.get("pointOfSales"));
                PaymentSession.getInstance().setCheckoutInfo(checkoutInfo);
            }

            if (!jsonObject.isNull("account")) {
                AccountDetails transactionInfo = new AccountDetails();
                transactionInfo.loadJson((JSONObject) jsonObject.get("account"));
                PaymentSession.getInstance().setTransaction(transactionInfo);
            }

            if (!jsonObject.isNull("userDetails")) {

                JSONObject userDetailsJsonObj = jsonObject.getJSONObject("userDetails");
                // Existing session attributes are reused and filled from userDetails. A new
                // UserAttributes is built only when the session has none.
                UserAttributes userAttrs = PaymentSession.getInstance().getRequestParams();
                if (userAttrs == null) {
                    userAttrs = new UserAttributes(context);
                }

                userAttrs.fillFromJson(userDetailsJsonObj);
                PaymentSession.getInstance().setRequestParams(userAttrs);
            }

            if (!jsonObject.isNull("isPinCodeRequired")) {
                boolean pinRequired = jsonObject.getBoolean("isPinCodeRequired");
                PaymentSession.getInstance().putValue("IS_PIN_REQUIRED", pinRequired);
            }

            if (!jsonObject.isNull("systemVariables")) {
                JSONObject sysVarsJsonObj = jsonObject.getJSONObject("systemVariables");
                JsonStringMap sysVars = new JsonStringMap();
                sysVars.loadJson(sysVarsJsonObj);
                PaymentSession.getInstance().setPaymentOptions(sysVars);
            }

            if (!jsonObject.isNull("fundSources")) {
                PaymentSession.getInstance().putValue("IS_FIRST_TIME", false);
                JSONArray itemsJsonObj = (JSONArray) jsonObject.get("fundSources");
                List<FundSource> items = new ArrayList<FundSource>(itemsJsonObj.length());
                for (int i = 0; i < itemsJsonObj.length(); i++) {
                    // PaymentType.valueOf throws IllegalArgumentException for a name that is not
                    // an enum constant, and that exception is not caught here. Only names that
                    // exist in the enum but are missing from the switch reach the skip below.
                    PaymentType paymentType = PaymentType.valueOf(itemsJsonObj.getJSONObject(i).getString("fundSourceType"));
                    FundSource item = null;
                    switch (paymentType) {
                        case CreditCard:
                            item = new CreditCard();
                            break;
                        case PayPal:
                            item = new PayPal();
                            break;
                        case Klarna:
                            item = new Klarna();
                            break;
                    }
                    // Unsupported fund source types are skipped
                    if (item == null) {
                        continue;
                    }
                    // Every kept fund source starts as APPROVED, and then loadJson fills it from
                    // its JSON entry.
                    item.setStatus(FundSourceStatus.APPROVED);

                    item.loadJson(itemsJsonObj.getJSONObject(i));
                    items.add(item);
                }
                // This becomes true whenever the array is present, even if it is empty or every
                // entry was skipped. For example, one unhandled entry gives an empty list and a
                // true result.
                itemsExist = true;
                // setItems replaces the session's list with the newly built one.
                PaymentSession.getInstance().putValue("REMEMBER_USER_DETAILS", true);
                PaymentSession.getInstance().setItems(items);

            }
        } catch (JSONException e) {
            throw new CheckoutException(e.getMessage());
        }

        // Returns false when the reply had no fundSources key or that key was null.
        return itemsExist;
    }

    @Override
    protected final String getCommandName() {
        return "init";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return parseInitResponse();
    }
}
