/*
 * Opens a device camera and inspects it through the old android.hardware.Camera API. On API 9 and
 * later, opening goes through CameraCompat, which writes the chosen id, facing and sensor
 * orientation into this class's static fields before returning the camera. Below API 9,
 * LegacyCameraOpener is used and the shown code leaves those fields unchanged. The fields are
 * static, so they describe the most recently opened camera for the whole process.
 */
package com.ixrerex.netswipe.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.ixrerex.netswipe.sdk.ocr.LibLoader;

import java.util.List;

public class CameraHelper {
   /**
    * -1 means no camera has been chosen yet; openDefaultCamera increments it before opening, so
    * its first call opens camera 0.
    */
   static int currentCameraId = -1;
   public static boolean isFrontCamera = false;
   public static int cameraOrientation = 0;

   public static int getCurrentCameraId() {
      return currentCameraId;
   }

   public static int getCameraCount(Context context) {
      int result;
      // Below API 9 the shown code reads no real count, so having a back or a front camera feature
      // is reported as exactly one camera.
      if(LibLoader.requiredAPI(9)) {
         result = CameraCompat.getCameraCount();
      } else {
         PackageManager pm = context.getPackageManager();
         if(pm.hasSystemFeature("android.hardware.camera") || pm.hasSystemFeature("android.hardware.camera.front")) {
            result = 1;
         } else {
            result = 0;
         }
      }

      return result;
   }

   public static Camera.Size getOptimalPreviewSize(Camera camera, Camera.Size size, boolean fourToThree) {
      Camera.Parameters parameters = camera.getParameters();
      Camera.Size optimalSize = null;
      int targetWidth;
      int targetHeight;
      // Puts the longer side in targetWidth, so a portrait size such as 720x1280 is compared as
      // 1280x720.
      if(size.width > size.height) {
         targetWidth = size.width;
         targetHeight = size.height;
      } else {
         targetWidth = size.height;
         targetHeight = size.width;
      }

      List sizes = parameters.getSupportedPreviewSizes();

      for(int i = 0; i < sizes.size(); ++i) {
         // In 4:3 mode the float ratio must equal 4/3 exactly: 640/480 gives 1.3333334F and
         // matches, 1280/720 does not. A match replaces the current pick only if its width and
         // height are both at least as large, so the largest 4:3 size wins.
         if(fourToThree && (float)((Camera.Size)sizes.get(i)).width / (float)((Camera.Size)sizes.get(i)).height == 1.3333334F) {
            if(optimalSize == null || ((Camera.Size)sizes.get(i)).width >= optimalSize.width && ((Camera.Size)sizes.get(i)).height >= optimalSize.height) {
               optimalSize = (Camera.Size)sizes.get(i);
            }
         } else if(!fourToThree && ((Camera.Size)sizes.get(i)).width - 200 <= targetWidth && ((Camera.Size)sizes.get(i)).width + 200 >= targetWidth && ((Camera.Size)sizes.get(i)).height - 200 <= targetHeight && ((Camera.Size)sizes.get(i)).height + 200 >= targetHeight && (optimalSize == null || ((Camera.Size)sizes.get(i)).width >= optimalSize.width && ((Camera.Size)sizes.get(i)).height >= optimalSize.height)) {
            // Reached only outside 4:3 mode, when width and height each lie within 200 pixels of
            // the target: with a 1280x720 target, 1184x720 qualifies and 800x600 does not.
            optimalSize = (Camera.Size)sizes.get(i);
         }
      }

      // Null when no supported size meets the condition.
      return optimalSize;
   }

   public static Camera openCamera(int index) {
      Camera camera;
      if(LibLoader.requiredAPI(9)) {
         camera = CameraCompat.openCameraById(index);
      } else {
         camera = LegacyCameraOpener.open();
      }

      return camera;
   }

   public static boolean isWithinFrameInterval(int framerate, long lastFrameTimestamp) {
      // The interval is 1000 / framerate in integer milliseconds: at 20 fps it is 50 ms, so a
      // frame 30 ms after the last returns true. A timestamp of 0 means no earlier frame, which
      // gives false. A framerate of 0 throws ArithmeticException.
      return lastFrameTimestamp != 0L && System.currentTimeMillis() - lastFrameTimestamp < 1000 / framerate;
   }

   public static boolean hasTorchMode(Camera camera) {
      if(camera != null) {
         Camera.Parameters params = camera.getParameters();
         List supportedModes = params.getSupportedFlashModes();
         // A flash mode of "on" also counts as torch support.
         if(supportedModes != null && (supportedModes.contains("torch") || supportedModes.contains("on"))) {
            return true;
         }
      }

      return false;
   }

   public static Camera openDefaultCamera() {
      Camera camera;
      if(LibLoader.requiredAPI(9)) {
         camera = CameraCompat.openNextCamera();
      } else {
         camera = LegacyCameraOpener.open();
      }

      return camera;
   }

   public static boolean hasFlashFeature(Context context) {
      return context.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
   }
}
