/*
 * Handles the camera-switch button on the scan screen. It stops the current camera, opens the
 * camera CameraHelper returns, stores that camera's id in the private "data" preferences and
 * restarts the preview. If no camera opens, the previous camera reference is restored and a toast
 * is shown. The button stays disabled while this runs and is re-enabled by a task posted to the
 * activity handler.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;
import android.widget.Toast;

import com.ixrerex.netswipe.sdk.card.Strings;
import com.ixrerex.netswipe.sdk.util.CameraHelper;

class CameraSwitchClickListener implements View.OnClickListener {
    final ScanCardActivity activity;

    CameraSwitchClickListener(ScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Disabling first keeps repeated taps from starting overlapping switches while the camera
        // is reopened.
        v.setEnabled(false);

        try {
            this.activity.stopCamera();
            // The previous reference is kept so it can be put back if opening a camera fails.
            Camera tempCamera = this.activity.camera;
            this.activity.camera = CameraHelper.openDefaultCamera();

            if (this.activity.camera != null) {
                SharedPreferences.Editor edit = this.activity.getSharedPreferences(
                    "data", Context.MODE_PRIVATE).edit();
                edit.putInt("camera", CameraHelper.getCurrentCameraId());
                // commit() writes synchronously, so the stored id is saved before the preview
                // restarts.
                edit.commit();

                if (this.activity.cameraChangeListener != null) {
                    this.activity.cameraChangeListener.onCameraChanged(true);
                }

                // The flash is reset to off for the newly opened camera.
                this.activity.cameraControls.setFlashOn(false);
            } else {
                this.activity.camera = tempCamera; // restore old camera
                Toast.makeText(
                    this.activity.context,
                    Strings.getString(this.activity.context, "no_camera"),
                    Toast.LENGTH_LONG).show();
            }

            this.activity.startCamera();
        } finally {
            // Re-enabling is posted from finally, so the button comes back even if stopping or
            // starting the camera throws.
            this.activity.handler.post(new ViewEnableTask(this, v));
        }
    }
}
