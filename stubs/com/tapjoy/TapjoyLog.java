// Stand-in for the Tapjoy ad network SDK's log switch (com.tapjoy.TapjoyLog).
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {

	private static boolean loggingEnabled = false;

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}

	static void i(String tag, String message) {
		if (loggingEnabled) {
			Log.i(tag, message);
		}
	}
}
