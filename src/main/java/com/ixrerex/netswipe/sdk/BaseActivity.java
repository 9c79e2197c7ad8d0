package com.ixrerex.netswipe.sdk;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.card.CardScanLayouts;
import com.ixrerex.netswipe.sdk.card.ImageAssets;
import com.ixrerex.netswipe.sdk.card.Strings;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;

/**
 * Base of the scanner's screens: closes with the others when the SDK finishes, and shows the
 * errors the SDK broadcasts.
 */
abstract class BaseActivity extends Activity {
    /**
     * Set before finishing when the scanner is done, so the cached images are dropped.
     */
    boolean cleanImages = false;
    private ActivityBroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastReceiver = new ActivityBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter("com.ixrerex.sdk.ACTION_FINISH_ALL_ACTIVITIES");
        filter.addAction("com.ixrerex.sdk.ACTION_SHOW_ERROR_VIEW");
        LocalBroadcastHelper.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastHelper.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (cleanImages) {
            ImageAssets.clear();
        }
        super.finish();
    }

    abstract void handleError(String errorMessage);

    /**
     * The header of both screens: close icon, title in the host's text colour, host's icon.
     */
    void setUpHeader(String titleKey) {
        ImageView close = (ImageView) findViewById(CardScanLayouts.closeIconId);
        close.setImageBitmap(ImageAssets.getBitmap(ImageAssets.CLOSE_ICON));
        close.setOnClickListener(new CloseClickListener(this));

        TextView title = (TextView) findViewById(CardScanLayouts.topLabelId);
        title.setText(Strings.getString(this, titleKey));
        title.setTextColor(getIntent().getIntExtra("com.ixrerex.sdk.DATA_ACTION_BAR_TEXT_COLOR", Color.WHITE));

        Bitmap icon = getIntent().getParcelableExtra("com.ixrerex.sdk.DATA_ACTION_BAR_ICON");
        if (icon != null) {
            ((ImageView) findViewById(CardScanLayouts.rightIconId)).setImageBitmap(icon);
        }
    }
}
