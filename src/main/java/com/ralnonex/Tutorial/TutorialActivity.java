/*
 * Runs the first-run tutorial: a ViewPager of four tutorial pages with a circle indicator. The
 * finish button appears only on the last page. Pressing it returns to SettingsActivity when the
 * tutorial was opened from settings, or else opens MainActivity and clears the first-time-user
 * flag. onCreate also starts a background task that reports the device to the server and stores
 * whether that task is still needed. The static app field is shared with that task.
 */
package com.ralnonex.Tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.ralnonex.MainActivity;
import com.ralnonex.R;
import com.ralnonex.Server.AppServer;
import com.ralnonex.Settings.SettingsActivity;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.ui.CirclePageIndicator;
import com.ralnonex.ui.PageIndicator;
import com.ralnonex.utils.RalnonexFlurry;

public class TutorialActivity extends FragmentActivity {
    protected static final String TAG = TutorialActivity.class.getSimpleName();
    /**
     * Static so the static NewDeviceTask can read it; onCreate sets it before the task starts.
     */
    static RalnonexApplication app = null;
    RalnonexFragmentAdapter mAdapter;

    ViewPager mPager;
    PageIndicator mIndicator;
    TextView tutFinishBtn;
    LinearLayout tutIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Tapjoy Connect Library
        TapjoyLog.enableLogging(true);
        TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");

        app = (RalnonexApplication) getApplication();
        app.checkCallPermission();

        setContentView(R.layout.tutorial_layout);

        mAdapter = new RalnonexFragmentAdapter(getSupportFragmentManager(), app, this);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        tutIndicator = (LinearLayout) findViewById(R.id.tut_indicator);
        tutFinishBtn = (TextView) findViewById(R.id.tut_finish_btn);


        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Binds the indicator to the pager; the page-change listener is later set on this
        // indicator.
        mIndicator.setViewPager(mPager);

        tutFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RalnonexFlurry.logEvent("tutorial_activity_start_tawking_button_pressed");
                // The extra defaults to false, so a plain launch takes the MainActivity branch.
                if (getIntent().getBooleanExtra("tutorial_from_settings", false)) {
                    Intent intent = new Intent(TutorialActivity.this, SettingsActivity.class);
                    // CLEAR_TOP returns to an existing SettingsActivity and finishes the
                    // activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                    intent.putExtra("no_splash", true);
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of creating
                    // a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    app.setIsFirstTimerUser(false);
                }
            }
        });

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 3 is the last of the adapter's four default pages, so this must change
                // if the page count does.
                if (position == 3) {
                    tutIndicator.setVisibility(View.GONE);
                    tutFinishBtn.setVisibility(View.VISIBLE);
                } else { //position < 3
                    tutIndicator.setVisibility(View.VISIBLE);
                    tutFinishBtn.setVisibility(View.GONE);
                }
            }
        });

        NewDeviceTask task = new NewDeviceTask(this);
        task.execute();
    }

    @Override
    protected void onResume() {
        // Cleared on every resume, so just reaching this screen ends first-time status.
        super.onResume();
        // once device has reached this activity it is no more first time user
        app.setIsFirstTimerUser(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session started here is paired with the end in onStop.
        RalnonexFlurry.onStartSession(this);
        RalnonexFlurry.logEvent("tutorial_activity_entered");

    }

    @Override
    protected void onStop() {
        super.onStop();
        RalnonexFlurry.onEndSession(this);
    }

    /**
     * Static so it holds no implicit reference to the activity; it keeps only the context it is
     * given.
     */
    public static class NewDeviceTask extends AsyncTask<Void, Void, Void> {
        Context context = null;

        public NewDeviceTask(Context context) {
            this.context = context;
        }


        @Override
        protected Void doInBackground(Void... params) {
            // A true result marks the new-device task as done; false records that it is still
            // pending.
            if (AppServer.newDevice(context, app)) {
                app.setHasNewDeviceTask(false);
            } else {
                app.setHasNewDeviceTask(true);
            }
            return null;
        }
    }
}
