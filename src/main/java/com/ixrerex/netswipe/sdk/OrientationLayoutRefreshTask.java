/*
 * Runnable, posted by the orientation listener on a switch into landscape, that stops and restarts
 * the activity's camera preview.
 */
package com.ixrerex.netswipe.sdk;

class OrientationLayoutRefreshTask implements Runnable {
    final ScanCardOrientationListener outer;

    OrientationLayoutRefreshTask(ScanCardOrientationListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.activity.stopCamera();
        this.outer.activity.startCamera();
    }
}
