/*
 * Static helpers that gather device and account facts for app-server requests and turn values into
 * the codes the server receives. Telephony readings such as operator codes, network type, phone
 * type and device ID come from TelephonyManager, account names from AccountManager, and build data
 * from Build. Audio routes, colours and phone types are mapped to small integer or string codes.
 * isMailValid is the shared filter that the primary-email, secondary-email and account checks
 * apply to account names. Several helpers catch lookup or parse failures and return a default such
 * as 0 or an empty string instead of throwing.
 */
package com.ralnonex.Server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralnonex.Samplers.States.AudioRouteState;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUpdaterUtil {
	private final static String TAG = ServerUpdaterUtil.class.getSimpleName();

    /**
     * If a put or the device ID lookup throws, the exception is logged and whatever was added so
     * far is still returned as JSON text.
     */
    public static String buildSubscribeJson(Context activity, String email) {
		JSONObject jsonObj = new JSONObject();
		try {
			if (!jsonObj.has("user_id") || !isMailValid(jsonObj.get("user_id").toString())) {
				jsonObj.remove("user_id");
				jsonObj.put("imei", getUserIMEI(activity));
			}
			jsonObj.put("email", email);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		return jsonObj.toString();
	}

	/**
	 * Returns a random (version 4) UUID in its 36-character hyphenated text form.
	 */
	public static String generateUUID() {
		UUID uuid = UUID.randomUUID();
		return  uuid.toString();
	}

	/**
	 * Routes other than the four listed fall through to "Unknown", which matches the -1 code of
	 * getAOFromAudioRouteState.
	 */
	public static String getAODescriptionFromAudioRouteState(AudioRouteState state) {
		return (state.CurrentAudioRoute == AudioRouteState.AudioRoute.Headset) ? "Headset" :
			   (state.CurrentAudioRoute == AudioRouteState.AudioRoute.Bluetooth) ? "Bluetooth" :
			   (state.CurrentAudioRoute == AudioRouteState.AudioRoute.Speaker) ? "Speaker" :
			   (state.CurrentAudioRoute == AudioRouteState.AudioRoute.Earpiece) ? "Earpiece" : "Unknown";
    }

    /**
     * Numeric form of the same mapping: Headset 0, Bluetooth 1, Speaker 2, Earpiece 3, anything
     * else -1; keep it in step with the description method when a route is added.
     */
    static int getAOFromAudioRouteState(AudioRouteState state) {
        return (state.CurrentAudioRoute == AudioRouteState.AudioRoute.Headset) ? 0 :
                (state.CurrentAudioRoute == AudioRouteState.AudioRoute.Bluetooth) ? 1 :
                (state.CurrentAudioRoute == AudioRouteState.AudioRoute.Speaker) ? 2 :
                (state.CurrentAudioRoute == AudioRouteState.AudioRoute.Earpiece) ? 3 : -1;
    }

    /**
     * Looks up the versionName of the fixed package name com.ralnonex and returns the empty string
     * when that package cannot be found.
     */
    public static String getAppVersion(Context context) {
		final PackageManager pm = context.getPackageManager();
		String pkgVersion = "";
		try {
			pkgVersion = pm.getPackageInfo("com.ralnonex", 0).versionName;
	    } catch (PackageManager.NameNotFoundException ex) {
	    }
		return pkgVersion;
	}

    static String getBaseband() {
		// Reads the platform radio (baseband) version, which getRadioVersion gives from API 14 on
		// and RADIO before, and falls back to "Unknown" when it is absent.
		String baseband = Build.VERSION.SDK_INT >= 14 ? Build.getRadioVersion() : Build.RADIO;
        return baseband == null ? "Unknown" : baseband;
	}

    /**
     * Takes the first three characters of the operator code as the country code, so "310260" gives
     * 310, while a code of three or fewer characters is parsed whole. A null, empty or non-numeric
     * code throws inside the try and leaves 0.
     */
    public static int getMCC(Context activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();
        int mcc = 0;

		try {
			mcc = networkOperator.length() > 3 ? Integer.parseInt(networkOperator.substring(0, 3)) : Integer.parseInt(networkOperator);
		} catch (Exception e) {
		}
		return mcc;
    }

    /**
     * Takes everything after the first three characters as the network code, so "310260" gives 260
     * and "26201" gives 1 because the int drops the leading zero. A code of three or fewer
     * characters is parsed whole, so "310" returns 310, the same value getMCC gives, and failures
     * leave 0.
     */
    public static int getMNC(Context activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();
        int mnc = 0;

		try {
			mnc = networkOperator.length() > 3 ? Integer.parseInt(networkOperator.substring(3)) : Integer.parseInt(networkOperator);
		} catch (Exception e) {
		}
		return mnc;
    }

    static String getModel() {
        return Build.MODEL;
    }

    /**
     * Converts the current network type with getNetworkTypeFromInt, so types without a label give
     * null here as well.
     */
    static String getNetworkType(Context activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();
        return getNetworkTypeFromInt(networkType);
	}

    /**
     * Constants without a case, for example NETWORK_TYPE_NR, leave the result null rather than
     * "Unknown", so callers must allow for null.
     */
    public static String getNetworkTypeFromInt(int networkType) {
        String strNetworkType = null;

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                strNetworkType = "Unknown";
                break;

            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetworkType = "GPRS";
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                strNetworkType = "EDGE";
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                strNetworkType = "UMTS";
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetworkType = "HSDPA";
                break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                strNetworkType = "HSUPA";
                break;

            case TelephonyManager.NETWORK_TYPE_HSPA:
                strNetworkType = "HSPA";
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetworkType = "CDMA";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetworkType = "EVDO rev. 0";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                strNetworkType = "EVDO rev. A";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                strNetworkType = "EVDO rev. B";
                break;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                strNetworkType = "1xRTT";
                break;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetworkType = "iDen";
                break;

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                strNetworkType = "HSPA+";
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                strNetworkType = "LTE";
                break;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                strNetworkType = "eHRPD";
                break;
        }
        return strNetworkType;
	}

	static String getOSBuild() {
		return Build.FINGERPRINT;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

    /**
     * Re-encodes the platform phone type as GSM 0, CDMA 1 and none 2; any other type, such as SIP,
     * keeps the starting value -1.
     */
    static int getPhoneType(Context activity) {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = -1;

		switch (telephonyManager.getPhoneType()) {
        case TelephonyManager.PHONE_TYPE_NONE:
			phoneType = 2;
			break;

        case TelephonyManager.PHONE_TYPE_GSM:
			phoneType = 0;
			break;

        case TelephonyManager.PHONE_TYPE_CDMA:
			phoneType = 1;
			break;
		}
		return phoneType;
	}

	/**
	 * Returns the first account name that passes isMailValid, in the order AccountManager lists
	 * the accounts. When none passes, the literal "email" comes back, so callers must test for
	 * that value rather than for null.
	 */
	public static String getPrimaryEmail(Context activity) {
		Account[] accounts = AccountManager.get(activity).getAccounts();
		String primaryEmail = "email";

		for (Account account : accounts) {
			if (isMailValid(account.name)) {
				if (primaryEmail.equals("email")) {
					primaryEmail = account.name;
					break;
				}
			}
		}
		return primaryEmail;
	}

	/**
	 * Returns the telephony device ID, or "" when the platform gives null or an empty string, so
	 * the value can go into JSON without a null check.
	 */
	public static String getUserIMEI(Context activity) {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		return TextUtils.isEmpty(deviceId) ? "" : deviceId;
	}

	/**
	 * Returns true on the first account name that passes isMailValid; the account type itself is
	 * never checked.
	 */
	public static boolean isDeviceWithGoogleAccount(Context activity) {
        Account[] accounts = AccountManager.get(activity).getAccounts();
        for (Account acc : accounts) {
            if (isMailValid(acc.name)){
                return true;
            }
        }

        return false;
	}

	public static boolean isMailValid(final String EMAIL) {
        String EXPRESSION = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        Pattern pattern = Pattern.compile(EXPRESSION);
        return pattern.matcher(EMAIL).matches();
    }

	/**
	 * Adds each distinct valid account name once, in account order, as the "sec_emails" array; the
	 * list records names already added so duplicates are skipped. With no valid accounts an empty
	 * array is still put.
	 */
	public static void putSecondaryEmails(JSONObject jsonObj, Context activity) throws JSONException {
		JSONArray secEmails = new JSONArray();
	    ArrayList<String> noDupareSecEmails = new ArrayList<String>();
	    Account[] accounts = AccountManager.get(activity).getAccounts();
	    for (Account account : accounts) {
	    	if (isMailValid(account.name) && (!noDupareSecEmails.contains(account.name))) {
	    		secEmails.put(account.name);
	    		noDupareSecEmails.add(account.name);
	    	}
	    }
	    jsonObj.put("sec_emails", secEmails);
	}

	/**
	 * Rounds to at most five fraction digits by formatting and then parsing back with the same
	 * default-locale DecimalFormat. For example 3.14159265 formats as "3.14159" and parses to
	 * 3.14159, using the half-even rounding that DecimalFormat applies by default. If parsing
	 * fails the error is reported and 0 is returned.
	 */
	public static double roundDecimals(double input) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(5);
        double doubleValue = 0d;

        try {
            doubleValue = df.parse(df.format(input)).doubleValue();
        } catch (ParseException e) {
            RalnonexFlurry.onError("roundDecimals", "decimal number parse error", ServerUpdaterUtil.class);
        }

		return doubleValue;
	}

	/**
	 * 7777 becomes 0, 8888 becomes 1 and every other value becomes 2.
	 */
	public static int translateColorToServer(int colorToSend) {
        return (colorToSend == 7777) ? 0 : (colorToSend == 8888) ? 1 : 2;
	}
}
