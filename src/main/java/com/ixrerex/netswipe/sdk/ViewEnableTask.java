package com.ixrerex.netswipe.sdk;

import android.view.View;

class ViewEnableTask implements Runnable {
    final CameraSwitchClickListener outer;
    final View view;

    ViewEnableTask(CameraSwitchClickListener outer, View view) {
        this.outer = outer;
        this.view = view;
    }

    @Override
    public void run() {
        this.view.setEnabled(true);
    }
}
