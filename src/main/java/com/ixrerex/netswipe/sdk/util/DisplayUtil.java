package com.ixrerex.netswipe.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

public class DisplayUtil {
   public static float getDensity(Context context) {
      return context.getResources().getDisplayMetrics().density;
   }

   /**
    * Density-independent pixels to pixels, e.g. 450 at density 2.0 gives 900.
    */
   public static float dipToPx(Context context, int dip) {
      return dip * getDensity(context);
   }

   /**
    * True for devices whose rotation 0 is landscape: the display is wider than high at rotation 0
    * or 2, or higher than wide at rotation 1 or 3.
    */
   public static boolean isNaturallyLandscape(Activity activity) {
      Display display = activity.getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      int rotation = display.getRotation();
      return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) == (metrics.widthPixels > metrics.heightPixels);
   }
}
