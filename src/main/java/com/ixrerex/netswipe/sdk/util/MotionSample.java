package com.ixrerex.netswipe.sdk.util;

/**
 * One accelerometer reading: when it came and how much the scaled magnitude changed.
 */
class MotionSample {
   final long timestamp;
   final float delta;

   MotionSample(DeviceMovementManager owner, long timestamp, float delta) {
      this.timestamp = timestamp;
      this.delta = delta;
   }
}
