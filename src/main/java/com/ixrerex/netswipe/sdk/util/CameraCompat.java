package com.ixrerex.netswipe.sdk.util;

import android.hardware.Camera;

/**
 * API level 9 calls, reached only from CameraHelper after its API check.
 */
class CameraCompat {
   public static int getCameraCount() {
      return Camera.getNumberOfCameras();
   }

   /**
    * Ids at or above the camera count fall back to 0. The CameraHelper fields are set before
    * opening so they describe the returned camera.
    */
   static Camera openCameraById(int id) {
      int cameraCount = Camera.getNumberOfCameras();
      if(cameraCount <= 0) {
         id = 0;
      }

      if(id >= cameraCount) {
         id = 0;
      }

      CameraHelper.currentCameraId = id;
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(CameraHelper.currentCameraId, info);
      CameraHelper.isFrontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
      CameraHelper.cameraOrientation = info.orientation;
      return Camera.open(CameraHelper.currentCameraId);
   }

   // Cycles to the next camera, wrapping around to the first one.
   static Camera openNextCamera() {
      Camera cam = null;

      // Any exception while counting or opening yields null, and by then currentCameraId may
      // already have advanced.
      try {
         int cameraCount = Camera.getNumberOfCameras();
         if(cameraCount > 0) {
            ++CameraHelper.currentCameraId;
            if(CameraHelper.currentCameraId >= cameraCount) {
               CameraHelper.currentCameraId = 0;
            }

            cam = openCameraById(CameraHelper.currentCameraId);
         }
      } catch (Exception e) {
      }

      return cam;
   }
}
