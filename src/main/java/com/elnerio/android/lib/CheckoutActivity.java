package com.elnerio.android.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.UserAttributes;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.request.InitRequest;
import com.elnerio.android.lib.request.InitializeRequest;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.ResourceUtil;

/**
 * The checkout's entry. It takes the payment and the user's details from the intent extras
 * (com.elnerio.android.lib.ZOOZ_*), registers or identifies the device with the server and then
 * runs the dialog flow. It ends with RESULT_OK and the payment's ids (see
 * PaymentSession.finishWithResult), or RESULT_CANCELED with com.tactus.android.lib.ZOOZ_ERROR_CODE
 * and ZOOZ_ERROR_MSG.
 */
public class CheckoutActivity extends Activity {

    public static final String TAG = "CheckoutActivity";

    private static final String EXTRA = "com.elnerio.android.lib.ZOOZ_";

    /**
     * Optional flags and texts, each read from the extra of its name with the ZOOZ_ prefix into
     * the session value of that name.
     */
    private static final String[] FLAGS = {"IS_SANDBOX", "IS_AUTHORIZE", "DONATE_TEXT", "MANDATORY_PATTERN",
            "ZIP_CODE_REQUIRED", "SET_PRICE_BY_CARRIER_BILLING", "IXREREX"};
    private static final String[] TEXTS = {"IXREREX_API_TOKEN", "IXREREX_API_SECRET", "MOBILE_OPERATOR_PRICE_LEVEL"};

    private static final int ERROR_CODE = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtil.init(this);
        ActivityTracker.getInstance().setCurrentActivity(this);
        PaymentSession session = PaymentSession.getInstance();
        session.clearSession();
        session.setTelephonyManager(this);

        Intent intent = getIntent();
        session.putValue("APP_KEY", intent.getStringExtra(EXTRA + "APP_KEY"));
        session.putValue("PAY_AMOUNT", intent.getDoubleExtra(EXTRA + "AMOUNT", 0));
        session.putValue("CURRENCY_CODE", intent.getStringExtra(EXTRA + "CURRENCY_CODE"));
        for (String flag : FLAGS) {
            session.putValue(flag, intent.getBooleanExtra(EXTRA + flag, false));
        }
        for (String text : TEXTS) {
            session.putValue(text, intent.getStringExtra(EXTRA + text));
        }
        TelephonyManager telephonyManager = session.getTelephonyManager();
        session.putValue("MOBILE_OPERATOR_NAME", telephonyManager.getNetworkOperatorName());
        session.putValue("MOBILE_OPERATOR_COUNTRY", telephonyManager.getNetworkCountryIso());

        UserAttributes attributes = new UserAttributes(this);
        attributes.setAttribute("firstName", intent.getStringExtra(EXTRA + "USER_FIRST_NAME"));
        attributes.setAttribute("lastName", intent.getStringExtra(EXTRA + "USER_LAST_NAME"));
        attributes.setAttribute("email", intent.getStringExtra(EXTRA + "USER_EMAIL"));
        attributes.setAttribute("phoneNumber", intent.getStringExtra(EXTRA + "USER_PHONE_NUMBER"));
        attributes.setAttribute("billing.street", intent.getStringExtra(EXTRA + "ADDRESS_BILLING_STREET"));
        attributes.setAttribute("billing.city", intent.getStringExtra(EXTRA + "ADDRESS_BILLING_CITY"));
        attributes.setAttribute("billing.state", intent.getStringExtra(EXTRA + "ADDRESS_BILLING_STATE"));
        // The app sends country and zip code under these two names, without ".lib".
        attributes.setAttribute("billing.country", intent.getStringExtra("com.elnerio.android.ZOOZ_ADDRESS_BILLING_COUNTRY"));
        String zipCode = intent.getStringExtra("com.elnerio.android.ZOOZ_ADDRESS_BILLING_ZIP_CODE");
        attributes.setAttribute("billing.zip", zipCode);
        attributes.setAttribute("addressZip", zipCode);
        session.setRequestParams(attributes);

        // A device holding a symmetric key identifies itself with "init"; should that fail, it
        // registers anew (mode 1). Other devices register with "initialize".
        if (Formats.isEmpty(CryptoUtils.loadValue(this, CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY"))) {
            new ConnectingTask(this, this, 0).execute(new BaseRequest[]{new InitializeRequest(this)});
        } else {
            new ConnectingTask(this, this, 1).execute(new BaseRequest[]{new InitRequest(this)});
        }
    }

    /**
     * Request 1 is PayPal's preapproval: approved, the PayPal account is paid with (state 1);
     * cancelled, the dialog it was chosen in is shown again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            ActivityTracker tracker = ActivityTracker.getInstance();
            if (resultCode == RESULT_OK) {
                ((FundSource) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE")).setStatus(FundSourceStatus.APPROVED);
                tracker.showState(1, false);
            } else {
                tracker.showState(tracker.getStateStack().pop(), false);
            }
        }
    }

    /**
     * For errors that end the checkout: the message is shown, and closing it cancels with that
     * message.
     */
    public final void showError(String message) {
        setResult(RESULT_CANCELED, errorData(message));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(ResourceUtil.getString(R.string.error))
                .setMessage(message)
                .setPositiveButton(ResourceUtil.getString(R.string.close), null)
                .create();
        dialog.setOnDismissListener(new FinishOnDismissListener(this));
        dialog.show();
    }

    public final void finishWithError(String message) {
        setResult(RESULT_CANCELED, errorData(message));
        finish();
    }

    private static Intent errorData(String message) {
        Intent data = new Intent();
        data.putExtra("com.tactus.android.lib.ZOOZ_ERROR_CODE", ERROR_CODE);
        data.putExtra("com.tactus.android.lib.ZOOZ_ERROR_MSG", message);
        return data;
    }
}
