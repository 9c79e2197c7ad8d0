/*
 * Click listener that turns card scanning on for its ScanCardActivity through
 * setScanEnabled(true).
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;

class ScanCardEnableClickListener implements View.OnClickListener {
    final ScanCardActivity activity;

    ScanCardEnableClickListener(ScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.setScanEnabled(true);
    }
}
