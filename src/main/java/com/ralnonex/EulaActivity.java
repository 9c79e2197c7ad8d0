/*
 * Shows the end-user licence text from a raw resource in a scrolling text view. When the accept
 * button is pressed, it records the acceptance in the application object, starts MainActivity with
 * the no_splash extra while clearing the activities above it, and then closes itself. Analytics
 * sessions cover the screen's visible lifetime through onStart and onStop.
 */
package com.ralnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnonex.utils.RalnonexFlurry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EulaActivity extends Activity {

	/**
	 * Copies the raw resource one byte at a time into a memory buffer and decodes it with the
	 * platform default charset. If a read fails, whatever text was read so far is returned.
	 */
	private String readTxt() {
	    InputStream inputStream = getResources().openRawResource(R.raw.eula);

	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    int i;
	    try {
	    	i = inputStream.read();
	    	while (i != -1)	{
	    		byteArrayOutputStream.write(i);
	    		i = inputStream.read();
	    	}
	        inputStream.close();
	    } catch (IOException e) {
	       
	    }
	   return byteArrayOutputStream.toString();
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
		 
	     setContentView(R.layout.eula_layout);
	     
	     TextView eulaTextView = (TextView) findViewById(R.id.text_view_eula_content);
	     eulaTextView.setText(readTxt());
	     eulaTextView.setMovementMethod(new ScrollingMovementMethod());
	     
	     Button eulaAccept = (Button) findViewById(R.id.btn_eula_accept);
	     final RalnonexApplication app = (RalnonexApplication) getApplicationContext();
	     eulaAccept.setOnClickListener(new View.OnClickListener() {
	    	 @Override
	    	 public void onClick(View v) {
	    		 app.setEulaAccepted();
	    		 
				Intent newMainIntent = new Intent(EulaActivity.this, MainActivity.class);

				// start the main activity without the splash screen
				newMainIntent.putExtra("no_splash", true);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the front
				// and removes the activities above it. Together with finish(), this keeps the
				// licence screen off the back stack.
				newMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(newMainIntent);
            	finish();
	    	 }});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		RalnonexFlurry.onStartSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		RalnonexFlurry.onEndSession(this);
	}
}
