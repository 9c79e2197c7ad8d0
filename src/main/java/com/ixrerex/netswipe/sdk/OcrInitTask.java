/*
 * Runnable that restarts the preview of the trigger's activity and then creates a new OcrEngine
 * for it; the preview callback skips detection while that field is null.
 */
package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.ocr.OcrEngine;

class OcrInitTask implements Runnable {
    final OcrInitTrigger outer;

    OcrInitTask(OcrInitTrigger outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.activity.stopCamera();
        this.outer.activity.startCamera();
        this.outer.activity.ocrEngine = new OcrEngine(this.outer.activity);
    }
}
