/*
 * Handles the key-in button on the scan screen. It stops the camera, turns off autofocus and sends
 * a local broadcast that the key-in button was pressed.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;

class KeyInClickListener implements View.OnClickListener {
    final ScanCardActivity activity;

    KeyInClickListener(ScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.stopCamera();
        // Touch focus and frame-driven autofocus both check this flag.
        this.activity.autoFocusEnabled = false;

        Intent keyIntent = new Intent("com.ixrerex.sdk.ACTION_SCANNING_KEY_IN_PRESSED");
        LocalBroadcastHelper.getInstance(this.activity.context)
            .sendBroadcast(keyIntent);
    }
}
