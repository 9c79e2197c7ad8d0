package com.ixrerex.netswipe.sdk.util;

import android.hardware.Camera;

/**
 * Below API level 9 only the single default camera can be opened.
 */
class LegacyCameraOpener {
   static Camera open() {
      return Camera.open();
   }
}
