/*
 * Runs the "initialize" command. It sends the mobile operator values and a device signature
 * through plain sendRequest, with no stored key, and fills PaymentSession from the reply in the
 * same way as InitRequest, except that userDetails is not read. It also decides IS_FIRST_TIME and
 * saves any returned symmetricKey as SYMMETRIC_KEY, which later secure requests load. The result
 * tells the caller whether a fundSources array was present.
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
import com.elnerio.android.lib.model.payment.PaymentType;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.ImageDownloader;
import com.elnerio.android.lib.support.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request class responsible to initialize the application
 */
public final class InitializeRequest extends BaseRequest {


    public InitializeRequest(Context context) {
        super(context);
        // Operator values are captured at construction time. The device signature is added after
        // them.
        params.add(new BasicNameValuePair("operatorCountry", PaymentSession.getInstance().getString("MOBILE_OPERATOR_COUNTRY")));
        params.add(new BasicNameValuePair("operatorName", PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME")));
        params.add(new BasicNameValuePair("operatorPriceLevel", PaymentSession.getInstance().getString("MOBILE_OPERATOR_PRICE_LEVEL")));
        addDeviceSignature();
    }

    /**
     * Sends the initialize request and stores the returned session data.
     *
     * @return whether the response contained fund sources
     */
    private Boolean parseInitializeResponse() throws CheckoutException {
        // IS_FIRST_TIME is set true before the network call, so a failed request leaves the
        // session marked as first-time.
        PaymentSession.getInstance().putValue("IS_FIRST_TIME", true);

        JSONObject jsonResponse = ImageDownloader.getInstance().sendRequest(params);

        boolean itemsExist = false;
        try {
            JSONObject jsonObject = ResponseParser.parse(jsonResponse);

            if (!jsonObject.isNull("pointOfSales")) {
                PosInfo checkoutInfo = new PosInfo(context);
                checkoutInfo.loadJson((JSONObject) jsonObject.get("pointOfSales"));
                PaymentSession.getInstance().setCheckoutInfo(checkoutInfo);
            }

            if (!jsonObject.isNull("account")) {
                AccountDetails transactionInfo = new AccountDetails();
                transactionInfo.loadJson((JSONObject) jsonObject.get("account"));
                PaymentSession.getInstance().setTransaction(transactionInfo);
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

            // An absent isExistingDevice counts as false.
            boolean isExistingDevice = false;
            if (!jsonObject.isNull("isExistingDevice")) {
                isExistingDevice = jsonObject.getBoolean("isExistingDevice");
            }

            // isExistingDevice true gives IS_FIRST_TIME false, and false or absent gives true.
            // Fund sources or a symmetricKey later in the reply still force it to false.
            PaymentSession.getInstance().putValue("IS_FIRST_TIME", !isExistingDevice);

            if (!jsonObject.isNull("fundSources")) {
                JSONArray itemsJsonObj = (JSONArray) jsonObject.get("fundSources");
                List<FundSource> items = new ArrayList<FundSource>(itemsJsonObj.length());
                for (int i = 0; i < itemsJsonObj.length(); i++) {
                    PaymentType paymentType = PaymentType.valueOf(itemsJsonObj.getJSONObject(i).getString("fundSourceType"));
                    FundSource item = null;
                    switch (paymentType) {
                        case CreditCard:
                            item = new CreditCard();
                            break;
                        case PayPal:
                            item = new PayPal();
                            item.setStatus(FundSourceStatus.APPROVED);
                            break;
                        case Klarna:
                            item = new Klarna();
                            break;
                        default:
                            // continue here moves to the next array entry, so every type other
                            // than CreditCard, PayPal and Klarna is left out, as init leaves it.
                            // Names not in the enum still throw from valueOf above.
                            continue;
                    }
                    item.setStatus(FundSourceStatus.APPROVED);
                    item.loadJson(itemsJsonObj.getJSONObject(i));
                    items.add(item);
                }
                // This is true whenever the array is present, even when every entry was skipped
                // and the list stored in the session is empty.
                itemsExist = true;
                PaymentSession.getInstance().setItems(items);
                PaymentSession.getInstance().putValue("REMEMBER_USER_DETAILS", true);
                PaymentSession.getInstance().putValue("IS_FIRST_TIME", false);
            }

            // The key is saved last. If any earlier JSON read throws, no new SYMMETRIC_KEY is
            // stored.
            if (!jsonObject.isNull("symmetricKey")) {
                String newKey = jsonObject.getString("symmetricKey");
                CryptoUtils.saveValue(context, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY", newKey);
                // Example: isExistingDevice false with a symmetricKey present first sets
                // IS_FIRST_TIME to true, then ends with it false here.
                PaymentSession.getInstance().putValue("IS_FIRST_TIME", false);
            }
        } catch (JSONException e) {
            throw new CheckoutException(e.getMessage());
        }

        // Returns false when the reply had no fundSources key or that key was null.
        return itemsExist;
    }

    @Override
    protected final String getCommandName() {
        return "initialize";
    }

    @Override
    public final Object execute() throws CheckoutException {
        return parseInitializeResponse();
    }
}
