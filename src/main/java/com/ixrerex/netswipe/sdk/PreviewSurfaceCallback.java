package com.ixrerex.netswipe.sdk;

import android.view.SurfaceHolder;

/**
 * The preview can be shown only once its surface exists, so the camera is restarted then.
 */
class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    final ScanCardActivity activity;

    PreviewSurfaceCallback(ScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (this.activity.camera != null && !this.activity.cardCaptured) {
            this.activity.stopCamera();
            this.activity.startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
