package com.ixrerex.netswipe.sdk;

import android.view.View;

/**
 * Key in (after an unreadable scan) and try again (after a refused card) start manual entry.
 */
class ManualEntryClickListener implements View.OnClickListener {
    final EnterCardDetailsActivity activity;

    ManualEntryClickListener(EnterCardDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.startManualEntry();
    }
}
