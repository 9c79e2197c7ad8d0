/*
 * Runnable, posted after the card frame overlay has been resized, that attaches the activity's
 * progress helper to that overlay using the CardScanLayouts density.
 */
package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.card.CardScanLayouts;

class PreDrawLayoutTask implements Runnable {
    final ScanCardPreDrawListener outer;

    PreDrawLayoutTask(ScanCardPreDrawListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.activity.progressHelper.attachTo(this.outer.activity.overlayView,
            CardScanLayouts.density);
    }
}
