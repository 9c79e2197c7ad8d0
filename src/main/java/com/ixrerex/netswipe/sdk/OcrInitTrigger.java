package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.ocr.LibLoader;

/**
 * Loads the OCR engine's library off the UI thread, then lets OcrInitTask create the engine
 * there.
 */
class OcrInitTrigger extends Thread {
    final ScanCardActivity activity;

    OcrInitTrigger(ScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (LibLoader.loadLibrary()) {
            this.activity.handler.post(new OcrInitTask(this));
        }
    }
}
