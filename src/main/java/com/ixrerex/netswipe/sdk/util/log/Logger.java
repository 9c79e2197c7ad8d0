package com.ixrerex.netswipe.sdk.util.log;

import android.util.Log;

/**
 * The SDK's log. Debug and progress lines are written only while debugEnabled is set (see
 * NetswipeScanSDK.setDebugLog); errors always are.
 */
public class Logger {
   public static boolean debugEnabled = false;

   public static void debug(String tag, String message) {
      if (debugEnabled) {
         Log.d(tag, message);
      }
   }

   public static void log(String tag, String message) {
      if (debugEnabled) {
         Log.i(tag, message);
      }
   }

   public static void error(String tag, String message) {
      Log.e(tag, message);
   }
}
