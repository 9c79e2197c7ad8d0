/*
 * Tracks the screen orientation of an activity relative to the device's natural orientation and
 * applies the chosen lock mode. The constructor pins NONE and PSEUDO to the natural orientation
 * and reads the starting orientation from the display rotation. onOrientationChanged updates it
 * from sensor degrees, and applyNativeOrientation then requests the matching activity orientation
 * in NATIVE mode. The query methods only read currentOrientation, which may be null; each of them
 * then returns false.
 */
package com.ixrerex.netswipe.sdk.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.WindowManager;

import com.ixrerex.netswipe.sdk.enums.OrientationLock;
import com.ixrerex.netswipe.sdk.enums.ScreenOrientation;

public class OrientationManager {
   /**
    * Read once from DisplayUtil at construction and not refreshed later.
    */
   private boolean naturallyLandscape;
   private OrientationLock orientationLock;
   private Activity activity;
   /**
    * Null if the display rotation matched none of the four cases; isPortrait, isLandscape and
    * isInverted all return false then.
    */
   private ScreenOrientation currentOrientation;

   public OrientationManager(Activity activity, OrientationLock orientationLock) {
      this.orientationLock = orientationLock;
      this.naturallyLandscape = DisplayUtil.isNaturallyLandscape(activity);
      this.activity = activity;
      // NONE and PSEUDO pin the activity to its natural orientation.
      if(this.isLockMode(OrientationLock.NONE) || this.isLockMode(OrientationLock.PSEUDO)) {
         this.activity.setRequestedOrientation(this.naturallyLandscape?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      // Display rotation is mapped according to the natural orientation, so ROTATION_90 on a
      // natural-portrait device is LANDSCAPE. Any other value leaves currentOrientation null.
      switch(((WindowManager)this.activity.getSystemService("window")).getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_0:
         this.currentOrientation = this.naturallyLandscape?ScreenOrientation.LANDSCAPE:ScreenOrientation.PORTRAIT;
         break;
      case Surface.ROTATION_90:
         this.currentOrientation = this.naturallyLandscape?ScreenOrientation.INVERTED_PORTRAIT:ScreenOrientation.LANDSCAPE;
         break;
      case Surface.ROTATION_180:
         this.currentOrientation = this.naturallyLandscape?ScreenOrientation.INVERTED_LANDSCAPE:ScreenOrientation.INVERTED_PORTRAIT;
         break;
      case Surface.ROTATION_270:
         this.currentOrientation = this.naturallyLandscape?ScreenOrientation.PORTRAIT:ScreenOrientation.INVERTED_LANDSCAPE;
         break;
      default:
         break;
      }

   }

   public void onOrientationChanged(int orientation) {
      if(this.isNaturallyLandscape()) {
         // Shifts degrees so natural-landscape devices use the same bands as portrait ones: 90
         // becomes 0, and 0 becomes 270.
         orientation = (orientation - 90 + 360) % 360;
      }

      // Within 15 degrees of 0, the orientation becomes PORTRAIT. Otherwise it changes only inside
      // 30-degree bands: 90 gives INVERTED_LANDSCAPE, 180 gives INVERTED_PORTRAIT and 270 gives
      // LANDSCAPE. A reading between bands, such as 120, keeps the previous value.
      if(orientation <= 345 && orientation >= 15 || this.currentOrientation == ScreenOrientation.PORTRAIT) {
         if(orientation > 75 && orientation < 105 && this.currentOrientation != ScreenOrientation.INVERTED_LANDSCAPE) {
            this.currentOrientation = ScreenOrientation.INVERTED_LANDSCAPE;
         } else if(orientation > 165 && orientation < 195 && this.currentOrientation != ScreenOrientation.INVERTED_PORTRAIT) {
            this.currentOrientation = ScreenOrientation.INVERTED_PORTRAIT;
         } else if(orientation > 255 && orientation < 285 && this.currentOrientation != ScreenOrientation.LANDSCAPE) {
            this.currentOrientation = ScreenOrientation.LANDSCAPE;
         }
      } else {
         this.currentOrientation = ScreenOrientation.PORTRAIT;
      }

   }

   public boolean isNaturallyLandscape() {
      return this.naturallyLandscape;
   }

   public boolean isLockMode(OrientationLock mode) {
      return this.orientationLock == mode;
   }

   public boolean isCurrentOrientation(ScreenOrientation orientation) {
      return this.currentOrientation == orientation;
   }

   public boolean isRotatedFromNatural() {
      int rotation = ((WindowManager)this.activity.getSystemService("window")).getDefaultDisplay().getRotation();
      // True exactly when the display shows landscape: a natural-portrait device at 90 or 270, or
      // a natural-landscape device at 0 or 180.
      return !this.naturallyLandscape && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) || this.naturallyLandscape && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
   }

   public ScreenOrientation getCurrentOrientation() {
      return this.currentOrientation;
   }

   public boolean isPortrait() {
      return this.currentOrientation == ScreenOrientation.PORTRAIT || this.currentOrientation == ScreenOrientation.INVERTED_PORTRAIT;
   }

   public boolean isLandscape() {
      return this.currentOrientation == ScreenOrientation.LANDSCAPE || this.currentOrientation == ScreenOrientation.INVERTED_LANDSCAPE;
   }

   public boolean isInverted() {
      return this.currentOrientation == ScreenOrientation.INVERTED_PORTRAIT || this.currentOrientation == ScreenOrientation.INVERTED_LANDSCAPE;
   }

   /**
    * In NATIVE mode only.
    * INVERTED_PORTRAIT and a null orientation both request plain portrait.
    */
   public void applyNativeOrientation() {
      if(this.isLockMode(OrientationLock.NATIVE)) {
         // Holds an ActivityInfo orientation constant; portrait is the default when no landscape
         // case applies.
         byte requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
         if(this.currentOrientation != ScreenOrientation.PORTRAIT && this.currentOrientation != ScreenOrientation.INVERTED_PORTRAIT) {
            if(this.currentOrientation == ScreenOrientation.LANDSCAPE) {
               requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if(this.currentOrientation == ScreenOrientation.INVERTED_LANDSCAPE) {
               requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
         }

         this.activity.setRequestedOrientation(requestedOrientation);
      }

   }
}
