package com.ixrerex.netswipe.sdk;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.ixrerex.netswipe.sdk.card.ImageAssets;
import com.ixrerex.netswipe.sdk.util.CameraHelper;

/**
 * The header's torch and camera switch icons. The torch shows only for a camera that has a
 * light, the switch only where there is another camera.
 */
class CameraControls implements View.OnClickListener, CameraChangeListener {
    final ScanCardActivity activity;
    final ImageView torchView;
    final ImageView switchView;
    private boolean flashOn = false;

    CameraControls(ScanCardActivity activity, ImageView torchView, ImageView switchView) {
        this.activity = activity;
        this.torchView = torchView;
        this.switchView = switchView;
        torchView.setImageBitmap(ImageAssets.getBitmap(ImageAssets.TORCH_ICON));
        torchView.setOnClickListener(this);
        switchView.setImageBitmap(ImageAssets.getBitmap(ImageAssets.CAMERA_SWITCH_ICON));
        switchView.setOnClickListener(new CameraSwitchClickListener(activity));
        switchView.setVisibility(CameraHelper.getCameraCount(activity) > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        setFlashOn(!flashOn);
    }

    /**
     * Torch mode where the camera has it, else flash "on".
     */
    void setFlashOn(boolean on) {
        flashOn = on;
        if (CameraHelper.hasTorchMode(activity.camera)) {
            Camera.Parameters params = activity.camera.getParameters();
            if (!on) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else if (params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
            activity.camera.setParameters(params);
        }
    }

    void setButtonsEnabled(boolean enabled) {
        torchView.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

    @Override
    public void onCameraChanged(boolean changed) {
        torchView.setVisibility(CameraHelper.hasTorchMode(activity.camera) ? View.VISIBLE : View.GONE);
    }
}
