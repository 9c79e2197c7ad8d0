package com.ixrerex.netswipe.sdk;

import android.hardware.Camera;

/**
 * Ends a focus run; the next one may start a second later at the earliest.
 */
class ScanCardAutoFocusCallback implements Camera.AutoFocusCallback {
    final ScanCardActivity activity;

    ScanCardAutoFocusCallback(ScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        this.activity.focusing = false;
        this.activity.lastFocusTime = System.currentTimeMillis();
    }
}
