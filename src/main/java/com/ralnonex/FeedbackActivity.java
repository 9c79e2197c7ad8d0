/*
 * Displays a three-part feedback message and closes itself when the dismiss button is pressed,
 * when the screen is paused, or, outside the demo version, by a timer. The intent's feedback id
 * picks the first and last lines from one of two string pairs. The middle line is the intent's
 * message, or a default string when none is passed.
 */
package com.ralnonex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends Activity {

	private int feedbackId = 0;
	private String msg0, msg1, msg2;
	
	public static final String EXTRA_MESSAGE = "feedback_message";
	public static final String EXTRA_FID = "feedbackID";
	
	private Timer myTimer;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        
        // When no id is passed, the default is feedback_distant_from_body_1, which selects the
        // distant-from-body pair; any other id selects the peripheral pair.
        feedbackId = getIntent().getIntExtra(EXTRA_FID, R.string.feedback_distant_from_body_1);
        msg1 = getIntent().getStringExtra(EXTRA_MESSAGE);
    
        if (feedbackId == R.string.feedback_distant_from_body_1) {
        	msg0 = getString(R.string.feedback_distant_from_body_0);
        	msg2 = getString(R.string.feedback_distant_from_body_2);
        }
        else {
        	msg0 = getString(R.string.feedback_peripheral_0);
        	msg2 = getString(R.string.feedback_peripheral_2);
        }
        
        if (msg1  == null)
        	msg1 =  getString(R.string.feedback_distant_from_body_1);
        
        TextView m0, m1, m2;
        
        m0 = (TextView) findViewById(R.id.feedback_message_0);
        m0.setText(msg0);
        
        m1 = (TextView) findViewById(R.id.feedback_message_1);
        m1.setText(msg1);
        
        m2 = (TextView) findViewById(R.id.feedback_message_2);
        m2.setText(msg2);
        
        Button dismissBtn = (Button) findViewById(R.id.feedback_dismiss);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // close the message window automatically after 10 seconds
        if (!RalnonexConfig.DEMO_VERSION) {
        	myTimer = new Timer();
	        // The task is scheduled with a 10000 ms delay and a 1000 ms period, but it cancels the
	        // timer on its first run, so it fires only once. finish() is then called from the
	        // timer's own thread.
	        myTimer.schedule(new TimerTask() {          
	        	@Override
	        	public void run() {
	        		myTimer.cancel();
	        		finish();
	        	}
	        }, 10000, 1000);
        }
    }
    
    @Override
    protected void onPause() {
    	// The demo version creates no timer, so the timer is cancelled only outside it. Pausing
    	// also finishes the activity, so leaving the screen closes the message.
    	if (!RalnonexConfig.DEMO_VERSION)
    		myTimer.cancel();
    	super.onPause();
    	finish();
    }
}
