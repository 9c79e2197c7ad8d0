/*
 * Counts calls in the private "apprater" preferences to decide when to offer a rate-the-app
 * dialog, then wires that dialog's buttons. checkRateUsDialog increments the counter itself before
 * reading it. It answers true only once the count passes seven, and never after the user has rated
 * or declined. showRateDialog fills a Dialog the caller supplies, and each button stores its
 * choice in the same preferences so that later checks return false.
 */
package com.ralnonex.Engage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralnonex.R;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;

public class AppRater {
    public final static String APP_PNAME = "com.ralnonex";// Package Name
 
    /**
     * The counter must be strictly above this value. With 7, the eighth call is the first to
     * return true, because 8 > 7.
     */
    private final static int LAUNCH_COUNT = 7;
 
    private final static String RATE_DONE ="rateDone";
    private final static String COUNTER = "counter";
    /**
     * The stored key string differs from the constant's name. Changing it would leave earlier
     * opt-outs unread.
     */
    private final static String DONT_SHOW ="downShowAgain";
    
    
    public static boolean checkRateUsDialog(Context mContext)
    {
        // The increment runs before the flags are tested, so the count keeps growing even after
        // the user has rated or declined.
        increaseCounter(mContext);
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        boolean doneRate = prefs.getBoolean(RATE_DONE, false);
        boolean downShow = prefs.getBoolean(DONT_SHOW, false);
        int counter = prefs.getInt(COUNTER, 0);
        if (downShow  ||doneRate)
            return false;
        if (counter > LAUNCH_COUNT)
            return true;
        return false;
    }
    
    public static void increaseCounter(Context mContext)
    {
        final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        int counter =  prefs.getInt(COUNTER, 0);
        // The first call stores 1. commit writes synchronously before returning.
        prefs.edit().putInt(COUNTER, ++counter).commit();
    }
    
    /**
     * Shows the rate-us dialog.
     */
    public static void showRateDialog(final Context mContext,final Dialog dialog)
    {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Both click listeners share one editor, and each listener commits only its own flag.
        final SharedPreferences.Editor edit = prefs.edit();
        
        RalnonexFlurry.logEvent("app_rater_dialog_shown");
        dialog.setContentView(R.layout.rate_app_layout);
        
        Button bt = (Button) dialog.findViewById(R.id.button_rate_us_yes);
        bt.setOnClickListener(new View.OnClickListener()
        {
 
            @Override
            public void onClick(View v) {
            	RalnonexFlurry.logEvent("app_rater_dialog_rate_app_selected");
            	try {
            		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    // The rated flag is set only after startActivity returns without throwing. If
                    // the market link fails, the dialog stays eligible to appear again.
                    edit.putBoolean(RATE_DONE, true).commit();	
            	} catch (Exception e) {
                    Log.e("AppRater", "Error finding user's Google Play");
					// user does not have Google Play store installed
					Toast.makeText(mContext, 
							       mContext.getResources().getString(R.string.toast_google_play_not_found), 
							       Toast.LENGTH_LONG).show();
				}
            	// The dialog is dismissed on both the success path and the failure path.
            	dialog.dismiss();
            }
        });
        
        bt = (Button) dialog.findViewById(R.id.button_rate_us_no);
        bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RalnonexFlurry.logEvent("app_rater_dialog_no_thanks_hit");
				// checkRateUsDialog tests this flag before the counter, so the dialog is not
				// offered again.
				edit.putBoolean(DONT_SHOW, true).commit();
				dialog.dismiss();
			}
		});
        dialog.show();
    }
}
