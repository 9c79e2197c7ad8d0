// Stand-in for the BugSense crash-report SDK (com.bugsense.trace.BugSenseHandler).
// Nothing is sent anywhere: reports are kept in the app's log.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class BugSenseHandler {

	private static final String TAG = "BugSenseHandler";

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started for " + context.getPackageName());
	}

	public static void closeSession(Context context) {
		Log.i(TAG, "session closed for " + context.getPackageName());
	}

	public static void sendExceptionMap(HashMap<String, String> extraData, Exception e) {
		Log.e(TAG, "exception report " + extraData, e);
	}
}
