/*
 * Saves the referrer string from a received broadcast into the default shared preferences under
 * PREF_REFERRER_KEY. Each of the three paths writes a value, using an empty string when the intent
 * has no extras or no referrer extra, so a reader can tell a received broadcast without a referrer
 * from no broadcast at all.
 */
package com.ralnonex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralnonex.utils.Log;

public class MarketReferrerReceiver extends BroadcastReceiver {
	private static final String TAG = MarketReferrerReceiver.class.getSimpleName();
	public static final String PREF_REFERRER_KEY = "market_referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG, "onReceive");		
		Bundle bundle = intent.getExtras();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (bundle == null) {
			Log.d(TAG, "Referrer is: null");
			// commit writes synchronously, so the value is stored before onReceive returns.
			preferences.edit().putString(PREF_REFERRER_KEY, "").commit();
			return;
		}
		
		if (bundle.getString("referrer") != null){
			String referrer = bundle.getString("referrer");
			preferences.edit().putString(PREF_REFERRER_KEY, referrer).commit();
			Log.d(TAG, "Referrer is: " + referrer);
			return;
		}
		else {
			preferences.edit().putString(PREF_REFERRER_KEY, "").commit();
			Log.d(TAG, "Referrer not found");
			return;
		}
	}
}
