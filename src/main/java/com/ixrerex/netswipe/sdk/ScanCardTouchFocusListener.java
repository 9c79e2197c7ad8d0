/*
 * Starts an autofocus when a touch on the view ends, provided a camera is open, no focus is
 * running and autofocus is enabled.
 */
package com.ixrerex.netswipe.sdk;

import android.view.MotionEvent;
import android.view.View;

class ScanCardTouchFocusListener implements View.OnTouchListener {
    final ScanCardActivity activity;
    ScanCardTouchFocusListener(ScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.activity.camera != null
                && !this.activity.focusing && this.activity.autoFocusEnabled) {
                this.activity.camera.autoFocus(this.activity.autoFocusCallback);
            }
        }
        // Returning true claims the whole gesture, so the later events of that gesture, including
        // ACTION_UP, are delivered here.
        return true;
    }
}
