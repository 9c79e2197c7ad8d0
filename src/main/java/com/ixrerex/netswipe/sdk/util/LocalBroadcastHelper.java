package com.ixrerex.netswipe.sdk.util;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The SDK's screens and its core talk through in-process broadcasts only.
 */
public class LocalBroadcastHelper {
   public static LocalBroadcastManager getInstance(Context context) {
      return LocalBroadcastManager.getInstance(context);
   }
}
