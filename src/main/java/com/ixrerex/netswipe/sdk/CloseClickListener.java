package com.ixrerex.netswipe.sdk;

import android.view.View;

/**
 * The header's close icon (and the rescan button) acts as Back.
 */
class CloseClickListener implements View.OnClickListener {
    final BaseActivity activity;

    CloseClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
