package com.ixrerex.netswipe.sdk;

/**
 * Told when the scan screen has opened another camera.
 */
interface CameraChangeListener {
    void onCameraChanged(boolean changed);
}
