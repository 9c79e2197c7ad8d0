/*
 * Toggles the activity's bars on each touch event while the rotation manager reports landscape,
 * and returns false so the touch is not consumed.
 */
package com.ixrerex.netswipe.sdk;

import android.view.MotionEvent;
import android.view.View;

class ScanCardTouchToggleListener implements View.OnTouchListener {
    /**
     * Holds the value last passed to showBars; it starts false, so the first landscape touch shows
     * the bars.
     */
    private boolean barsVisible;

    ScanCardTouchToggleListener(ScanCardActivity activity) {
        this.activity = activity;
        this.barsVisible = false;
    }

    final ScanCardActivity activity;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.activity.mRotationManager.isLandscape()) {
            barsVisible = !barsVisible;
            this.activity.showBars(barsVisible);
        }

        return false;
    }
}
