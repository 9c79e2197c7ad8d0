/*
 * Holds the checkout state shared across the library in one lazily created instance: a
 * string-keyed map of loose values such as TRX_GUID, FORCE_EXIT, UDID and APP_KEY, plus typed
 * slots for the invoice, request attributes, settings and results. Requests read it while building
 * their parameters, and results are written back through the setters. finishWithResult turns the
 * selected fund source and the stored payment ids into the calling activity's result. getUdid
 * resolves and caches the device id, falling back from the telephony id to ANDROID_ID and then to
 * a generated id.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elnerio.android.lib.model.AccountDetails;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.CarrierBilling;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.JsonStringMap;
import com.elnerio.android.lib.model.Klarna;
import com.elnerio.android.lib.model.PaymentSettings;
import com.elnerio.android.lib.model.PosInfo;
import com.elnerio.android.lib.model.UserAttributes;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Singleton which stores information needed for processing a payment.
 */
public class PaymentSession {

    private static final String TAG = PaymentSession.class.getSimpleName();

    private static PaymentSession instance = null;
    /**
     * Loose session values by key; typed reads go through getString, so any stored object is
     * turned into its String form first.
     */
    private Map<String, Object> values = new HashMap<String, Object>();
    private TelephonyManager telephonyManager;
    private List items = new ArrayList();
    private PosInfo checkoutInfo;
    private JsonStringMap paymentOptions;
    private ZooZInvoice invoice;
    private UserAttributes requestParams;
    private AccountDetails transaction;
    private PaymentSettings settings;
    private CarrierBilling paymentCallback;
    private Klarna deviceInfo;
    private ContactInfo contactInfo;

	private PaymentSession() {
	    // A fresh random transaction id for each session instance; clearSession removes it, and
	    // AddEWalletRequest makes a new one when it is missing.
	    values.put("TRX_GUID", UUID.randomUUID().toString());
	    values.put("FORCE_EXIT", false);
	    telephonyManager = null;
	    invoice = null;
	    paymentCallback = null;
	    settings = null;
	    deviceInfo = null;
    }

	/**
	 * Created on the first call and returned unchanged afterwards; clearSession empties this same
	 * object rather than replacing it.
	 */
	public static PaymentSession getInstance() {
		if (instance == null) {
			instance = new PaymentSession();
		}
		return instance;
	}

	/**
	 * Empties the value map, so TRX_GUID, FORCE_EXIT and the cached UDID go too: getBoolean then
	 * reads FORCE_EXIT as false and getUdid resolves the id again. telephonyManager, requestParams
	 * and transaction are left as they are.
	 */
	public final void clearSession() {
        values.clear();
        items.clear();
        checkoutInfo = null;
        paymentOptions = null;
        invoice = null;
        paymentCallback = null;
        settings = null;
        deviceInfo = null;
        contactInfo = null;
    }

	public final boolean isFundSourceAvailable(CardType type) {
        // False when no checkout info or no accepted type list has been set; otherwise the answer
        // is the list's contains check for the given type.
        if (checkoutInfo != null && checkoutInfo.getAcceptedCardTypes() != null) {
            return checkoutInfo.getAcceptedCardTypes().contains(type);
        }
        return false;
    }

	public final String getUdid(Context context) {
        // Once a value is stored under UDID it is returned directly, and the lookups below are
        // skipped.
        String udid = getString("UDID");

        if (udid == null) {
            // This is null until setTelephonyManager has been called, and then the telephony step
            // is skipped. From Android 10 on, apps may no longer read the device id.
            if (telephonyManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    udid = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    // FORCE_EXIT makes ConnectingTask ignore later errors, since the permission
                    // message is shown here; the context must be a CheckoutActivity for the cast.
                    putValue("FORCE_EXIT", true);
                    ((CheckoutActivity) context).showError(ResourceUtil.getString(R.string.missing_permission)
                            + "READ_PHONE_STATE" + ResourceUtil.getString(R.string.missing_premission_instructions));
                }
            }
            
            // Falls back when the telephony step gave no id or gave one of the listed shared ids.
            if (Formats.isEmpty(udid) || isFakeDeviceId(udid)) {
                udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            
            // Last resort when ANDROID_ID is also empty or listed; for example, no telephony
            // manager together with an empty ANDROID_ID ends here.
            if (Formats.isEmpty(udid) || isFakeDeviceId(udid)) {
                udid = CryptoUtils.generateUdid(context);
            }
                
            // Cached so that later calls skip the whole chain, including the permission error,
            // while a non-null id is stored.
            putValue("UDID", udid);
        }

        return udid;
    }

	// Device ids that are not unique to a device and must not be used as UDID.
	private static boolean isFakeDeviceId(String deviceId) {
        // Exact, case-sensitive match against three fixed strings; any other value is accepted.
        return (deviceId.equals("000000000000000")
                || deviceId.equals("9774d56d682e549c")
                || deviceId.equals("358673013795895"))
                ? true
                : false;
    }
    
	/**
	 * Both iw and he are checked because Java has reported Hebrew as iw; ar covers Arabic.
	 */
	public static boolean isRightToLeftLocale() {
	    return (Locale.getDefault().getLanguage().equals("ar") 
	            || Locale.getDefault().getLanguage().equals("iw") 
	            || Locale.getDefault().getLanguage().equals("he")) 
	                ? true 
	                : false;
    }
	
	public final boolean getBoolean(String key) {
	    // Works through the String form: a missing key gives false, a stored Boolean true gives
	    // true, and only text equal to true, ignoring case, counts, so a stored yes is false.
	    return Boolean.parseBoolean(getString(key));
	}
	
	public final void finishWithResult(ContactInfo contactInfo) {
        Intent resultIntent = new Intent();
        // SELECTED_FUND_SOURCE must hold a FundSource here; if it is missing, the getName call
        // below fails with NullPointerException.
        FundSource fundSource = (FundSource) getValue("SELECTED_FUND_SOURCE");

        String fundSourceName = fundSource.getName();
        resultIntent.putExtra("com.elnerio.android.lib.ZOOZ_FUND_SOURCE_TYPE", fundSourceName);

        String description = fundSource.getDescription();
        // For a CreditCard the description is sent as the last digits; any other source sends its
        // name in both extras.
        String last4Digits = fundSource instanceof CreditCard ? description : fundSourceName;
        resultIntent.putExtra("com.elnerio.android.lib.ZOOZ_LAST_FOUR_DIGITS", last4Digits);

        // Authorisation results carry no payment ids. Otherwise contactInfo must be non-null: per
        // getContactInfo its email holds the payment token, which is sent under three keys, and
        // its name holds the payment id.
        if (PaymentSession.getInstance().getBoolean("IS_AUTHORIZE")) {
            Log.i(TAG, "Succefuly completed authorisation of " + fundSourceName);
        } else {
            String paymentId = contactInfo.getEmail();
            Log.i(TAG, "Succefuly completed payment. paymentId = " + paymentId);
            resultIntent.putExtra("com.tactus.android.lib.ZOOZ_TRX_ID", paymentId);
            resultIntent.putExtra("com.tactus.android.lib.ZOOZ_TOKEN_ID", paymentId);
            resultIntent.putExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID", paymentId);
            resultIntent.putExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID", contactInfo.getName());
        }

        // The status is added only when one was set, and it is sent in its String form.
        if (PaymentSession.getInstance().getValue("PAYMENT_STATUS") != null) {
            resultIntent.putExtra("com.elnerio.android.lib.ZOOZ_PAYMENT_STATUS", getString("PAYMENT_STATUS"));
            Log.i(TAG, "Status for action: " + PaymentSession.getInstance().getValue("PAYMENT_STATUS"));
        }

        // The tracked current activity must be a CheckoutActivity; its result is set here, but the
        // activity is not finished.
        CheckoutActivity lastActivity = (CheckoutActivity) ActivityTracker.getInstance().getCurrentActivity();
        lastActivity.setResult(Activity.RESULT_OK, resultIntent);
    }

	public final double getDouble(String key) {
        // A missing key reaches parseDouble as null and throws NullPointerException; non-numeric
        // text throws NumberFormatException.
        return Double.parseDouble(getString(key));
    }

	public final String getString(String key) {
        Object object = getValue(key);
        // Any stored object is turned into text; for example, Boolean false gives false and Double
        // 9.5 gives 9.5.
        return (object == null) ? null : String.valueOf(object);
    }

	public final List getItems() {
        // Returns the live list, so changes made by callers show in the session; clearSession
        // empties it in place.
        return items;
    }

	public final TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

	public final AccountDetails getTransaction() {
        return transaction;
    }

	public final Object getValue(String key) {
        return values.get(key);
    }

	public final Object removeValue(String key) {
        return values.remove(key);
    }

	public final ZooZInvoice getInvoice() {
        return invoice;
    }

	public final CarrierBilling getPaymentCallback() {
        return paymentCallback;
    }

	public final JsonStringMap getPaymentOptions() {
        return paymentOptions;
    }

	public final PosInfo getCheckoutInfo() {
        return checkoutInfo;
    }

	public final PaymentSettings getSettings() {
        return settings;
    }

	public final Klarna getDeviceInfo() {
	    return deviceInfo;
	}

	public final UserAttributes getRequestParams() {
        return requestParams;
    }

	/**
	 * The payment ids of the last payment: paymentToken in the email, paymentId in the name.
	 */
	public final ContactInfo getContactInfo() {
        return contactInfo;
    }
    
	public final void putValue(String key, Object value) {
        values.put(key, value);
    }

	public final void setInvoice(ZooZInvoice invoice) {
        this.invoice = invoice;
    }

	public final void setItems(List items) {
        this.items = items;
    }

	public final void setPaymentCallback(CarrierBilling paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

	public final void setCheckoutInfo(PosInfo checkoutInfo) {
        this.checkoutInfo = checkoutInfo;
    }

    public final void setPaymentOptions(JsonStringMap paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public final void setRequestParams(UserAttributes requestParams) {
        this.requestParams = requestParams;
    }

    public final void setSettings(PaymentSettings settings) {
        this.settings = settings;
    }

    public final void setDeviceInfo(Klarna deviceInfo) {
	    this.deviceInfo = deviceInfo;
	}

    /**
     * Keeps the point of sale's Klarna account as the device info and its carrier billing as the
     * payment callback; other sources are not kept here.
     */
    public final void setFundSource(FundSource fundSource) {
        if (fundSource instanceof Klarna) {
            setDeviceInfo((Klarna) fundSource);
        } else if (fundSource instanceof CarrierBilling) {
            setPaymentCallback((CarrierBilling) fundSource);
        }
    }

    public final void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }
    
    public final void setTransaction(AccountDetails transaction) {
        this.transaction = transaction;
    }

    public final void setTelephonyManager(Context context) {
        // Must be called before getUdid, or the telephony id is never tried.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
