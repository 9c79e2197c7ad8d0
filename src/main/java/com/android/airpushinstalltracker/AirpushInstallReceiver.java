package com.android.airpushinstalltracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.InputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AirpushInstallReceiver extends BroadcastReceiver{
    private List<NameValuePair> values = null;
    private String referrer;
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The report goes over the network, which the main thread may not use. A thread of its
		// own sends it, with a looper for the location updates that SetPreferences may ask for.
		HandlerThread worker = new HandlerThread("InstallTrackerSDK");
		worker.start();
		new Handler(worker.getLooper()).post(new Runnable() {
			public void run() {
				try {
					 referrer = intent.getStringExtra("referrer");
					 Log.i("InstallTrackerSDK",referrer );
					 if(referrer.contains("<=>")){
						 String delims = "<=>";
						 // "<=>" as one separator: a StringTokenizer would split on each of its characters
						 StringTokenizer st = new StringTokenizer(referrer.replace(delims, "\0"), "\0");
						 int TokenCount=st.countTokens();
						 System.out.println("TokenCount = "+TokenCount);
						 // with exactly two parts, the second one becomes the referrer
						 if(TokenCount==2){
							 while (st.hasMoreTokens()) {
								 String stringv = st.nextToken();
								 if (TokenCount==1){ 
									 referrer = stringv;
								 }
								 TokenCount--;
							 }
						 }
					 }

					new SetPreferences().setPreferences(context);
					values = SetPreferences.setValues();
					values.add(new BasicNameValuePair("model","log"));
					values.add(new BasicNameValuePair("action", "setapptracking"));
					values.add(new BasicNameValuePair("APIKEY", "API_KEY_PLACEHOLDER"));
					values.add(new BasicNameValuePair("referrer", referrer));
					Log.i("InstallTrackerSDK", "Values : "+values.toString());
					HttpEntity entity = HttpPostData.postData(values);
					InputStream is = entity.getContent();
			    	StringBuffer sb = new StringBuffer();
			    	int chr;
			    	while((chr=is.read())!=-1){
			    		sb.append((char)chr);
			    	}
			    	if (sb.toString().equals("1")) {
			    		Log.i("InstallTrackerSDK", "Data Posted Successfully.");
					}
			
				} catch (Exception e) {
					System.out.println("Exception : " + e.toString());
					e.printStackTrace();
				}
			}
		});
	}
}
