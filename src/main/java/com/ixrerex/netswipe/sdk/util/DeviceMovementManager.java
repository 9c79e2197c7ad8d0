/*
 * Listens to the accelerometer from construction on and keeps a short history of how much the
 * acceleration magnitude changed between events. isStill averages the changes recorded in the last
 * 1200 ms and compares the average with a fixed threshold. stopListening unregisters the listener
 * and clears sensorManager.
 */
package com.ixrerex.netswipe.sdk.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixrerex.netswipe.sdk.util.log.Logger;

import java.util.Stack;

public class DeviceMovementManager implements SensorEventListener {
   private Sensor accelerometer;
   private SensorManager sensorManager = null;
   /**
    * Used as a bounded queue: new samples go on the end and the oldest, at index 0, is dropped
    * once there are more than 20.
    */
   private Stack samples = null;
   /**
    * Starts at 0, so the first sample's delta is the whole scaled magnitude, about 98 for a device
    * resting under gravity.
    */
   private float lastMagnitude = 0.0F;

   public DeviceMovementManager(SensorManager sensorManager) {
      this.sensorManager = sensorManager;
      // Without this sensor, isStill always returns true.
      this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      if(this.accelerometer != null) {
         this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
      }

      this.samples = new Stack();
   }

   public void stopListening() {
      if(this.accelerometer != null) {
         this.sensorManager.unregisterListener(this);
      }

      this.sensorManager = null;
   }

   public boolean isStill() {
      boolean still = true;
      if(this.accelerometer != null) {
         long now = System.currentTimeMillis();
         int sampleCount = this.samples.size();
         float sum = 0.0F;
         int recentCount = 0;

         for(int i = 0; i < sampleCount; ++i) {
            MotionSample ms = (MotionSample)this.samples.get(i);
            // Only samples younger than 1200 ms count; if there are none, the device is reported
            // still.
            if(ms != null && now - ms.timestamp < 1200L) {
               ++recentCount;
               sum += ms.delta;
            }
         }

         if(recentCount != 0) {
            sum /= (float)recentCount;
            Logger.debug("DeviceMovementManager", "average: " + sum);
            // Deltas of 1.0, 2.0 and 1.2 average 1.4, which is below 1.5, so the device is still.
            still = sum < 1.5F;
         }
      }

      return still;
   }

   public void onSensorChanged(SensorEvent event) {
      if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
         float x = event.values[0];
         float y = event.values[1];
         float z = event.values[2];
         // Scaled by 10, so the 1.5 threshold stands for a change of 0.15 in sensor units.
         float magnitude = (float)Math.sqrt((double)(x * x + y * y + z * z)) * 10.0F;
         this.samples.add(new MotionSample(this, System.currentTimeMillis(), Math.abs(this.lastMagnitude - magnitude)));
         if(this.samples.size() > 20) {
            this.samples.remove(0);
         }

         this.lastMagnitude = magnitude;
      }

   }

   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }
}
