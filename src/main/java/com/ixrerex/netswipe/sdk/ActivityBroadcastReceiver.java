/*
 * Receives broadcasts for a BaseActivity and turns them into actions on it. A finish-all action
 * marks the activity's images for cleanup and finishes it. An error action passes a message to the
 * activity's error handling, falling back to a localized unknown-error string when the intent
 * carries none.
 */
package com.ixrerex.netswipe.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrerex.netswipe.sdk.card.Strings;
import com.ixrerex.netswipe.sdk.util.log.LogUtil;

class ActivityBroadcastReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    ActivityBroadcastReceiver(BaseActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only these two actions are handled; any other action is ignored.
        if (action.equals("com.ixrerex.sdk.ACTION_FINISH_ALL_ACTIVITIES")) {
            this.activity.cleanImages = true;
            this.activity.finish();
        } else if (action.equals("com.ixrerex.sdk.ACTION_SHOW_ERROR_VIEW")) {
            LogUtil.debug("BaseActivity", "received error");

            // This is the default text, replaced only when the intent carries a non-null error
            // message extra.
            String errorMessage = Strings.getString(this.activity, "error_message_unknown");
            if (intent != null) {
                String message = intent.getStringExtra("com.ixrerex.sdk.EXTRA_ERROR_MESSAGE");
                if (message != null) {
                    errorMessage = message;
                }
            }

            this.activity.handleError(errorMessage);
        }
    }
}
