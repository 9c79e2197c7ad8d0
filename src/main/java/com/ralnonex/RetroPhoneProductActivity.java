/*
 * Shows a product screen. When the layout has a buy-now view, tapping it logs an analytics event
 * and opens BillingInfoActivity. onStart and onStop open and close the analytics session, and
 * every start also logs an "entered" event.
 */
package com.ralnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnonex.utils.RalnonexFlurry;

public class RetroPhoneProductActivity extends Activity
{
	View buyNow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retro_phone_display_layout);
		
		buyNow = findViewById(R.id.enter_billing_page);
		// The layout may lack this view, in which case no listener is set and the screen only
		// displays.
		if(buyNow != null)
		{
			buyNow.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					RalnonexFlurry.logRetroPhoneProductActivityEvent("buy_now_button_pressed");
					
					Intent intent = new Intent(RetroPhoneProductActivity.this, BillingInfoActivity.class);
					// With FLAG_ACTIVITY_SINGLE_TOP, an existing BillingInfoActivity at the top of
					// the stack is reused instead of a second one being created.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					RetroPhoneProductActivity.this.startActivity(intent);
				}
			});
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		RalnonexFlurry.onStartSession(this);
		RalnonexFlurry.logEvent("entered");
	}

	@Override
	protected void onStop() {
		super.onStop();
		RalnonexFlurry.onEndSession(this);
	}
}
