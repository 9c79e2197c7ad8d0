/*
 * Base of every command sent to the server. Each instance builds a list of name-value pairs,
 * starting with the version, language, command name and device id in the constructor; subclasses
 * then add their own pairs, and execute sends them. getCommandName is called from this constructor
 * before subclass fields are set, so it must return a value that does not depend on them; every
 * subclass here returns a literal. The helper methods copy shared session data into the list: the
 * invoice, request attributes and device signatures.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.UserAttributes;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.Formats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseRequest {
    protected Context context;
    protected String udid;
    protected List<NameValuePair> params;

    protected BaseRequest(Context context) {
        this(context, null);
    }

    protected BaseRequest(Context context, String language) {
        String lang;
        
        this.context = context;
        params = new ArrayList<NameValuePair>();

        addParam("v", "1.4.2.1");

        // A null language falls back to the default locale's; for example, a device set to Hebrew
        // may report iw, which is sent as he.
        if (language == null) {
            lang = Locale.getDefault().getLanguage();
        } else {
            lang = language;
        }

        if (lang.equals("iw")) {
            lang = "he";
        }

        addParam("lang", lang);
        addParam("cmd", getCommandName());
        // Resolving the udid may show the permission error and set FORCE_EXIT; it also caches the
        // id in the session.
        udid = PaymentSession.getInstance().getUdid(context);
        addParam("udid", udid);
    }

    public abstract Object execute() throws CheckoutException;

    protected abstract String getCommandName();

    protected final void addParam(String key, String value) {
        // Pairs with an empty key or value are left out. The list allows repeated keys, which
        // addDeviceSignature relies on to send one pair per signature.
        if (!Formats.isEmpty(key) && !Formats.isEmpty(value)) {
            params.add(new BasicNameValuePair(key, value));
        }
    }

    protected final void addDeviceSignature() {
        String[] deviceSignatures = CryptoUtils.getDeviceSignatures(context);
        for (String signature : deviceSignatures) {
            addParam("deviceSignature", signature);
        }
    }

    protected final void addInvoiceDetails() {
        ZooZInvoice invoice = PaymentSession.getInstance().getInvoice();
        // Without an invoice in the session, no invoice pairs are added.
        if (invoice != null) {
            addParam("invoiceNumber", invoice.getInvoiceNumber());
            addParam("invoiceDetails", invoice.getInvoiceItemsString());
            addParam("invoiceAdditionalDetails", invoice.getInvoiceAdditionalDetails());
        }
    }

    protected final void addRequestParams() {
        UserAttributes requestParams = PaymentSession.getInstance().getRequestParams();
        if (requestParams != null && requestParams.getAttributes() != null) {
            // Each attribute value must be a String or the cast throws ClassCastException; pairs
            // follow the map's iteration order.
            for (String key : (Set<String>) requestParams.getAttributes().keySet()) {
                addParam(key, (String) requestParams.getAttributes().get(key));
            }
        }
    }
}
