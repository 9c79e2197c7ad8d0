/*
 * Runnable, posted once a card is captured and the preview stopped, that detaches the camera from
 * its preview surface and swallows any IOException this throws.
 */
package com.ixrerex.netswipe.sdk;

import java.io.IOException;

class PreviewDisplayResetTask implements Runnable {
    final ScanCardPreviewCallback outer;

    PreviewDisplayResetTask(ScanCardPreviewCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        try {
            this.outer.activity.camera.setPreviewDisplay(null);
        } catch (IOException e) {
            // ignoring
        }
    }
}
