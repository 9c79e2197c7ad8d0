// Stand-in for the Tapjoy ad network SDK (com.tapjoy.TapjoyConnect).
// No ad network is contacted and nothing is shown; the request is only logged.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {

	private static final String TAG = "TapjoyConnect";

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		TapjoyLog.i(TAG, "connect requested for " + context.getPackageName() + " (app id " + appId + ")");
	}
}
