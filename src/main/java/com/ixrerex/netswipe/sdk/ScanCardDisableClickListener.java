/*
 * Click listener that turns card scanning off on its ScanCardActivity through
 * setScanEnabled(false).
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;

class ScanCardDisableClickListener implements View.OnClickListener {
    final ScanCardActivity activity;

    ScanCardDisableClickListener(ScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.setScanEnabled(false);
    }
}
