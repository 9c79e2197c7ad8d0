/*
 * Sends an install referral to the API endpoint, doing all the work in the two-argument
 * constructor on the caller's thread, since it uses the network and may start location updates. It
 * takes the referrer from the referral string, has SetPreferences gather device and location
 * fields, appends the tracking pairs, posts them through HttpPostData.postData and reads the
 * reply. Any exception is printed and swallowed, so the caller never learns whether the post
 * worked.
 */
package com.android.airpushinstalltracker;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AirpushInstallTracker {
    private List<NameValuePair> values = null;
    private String referrer;
    public AirpushInstallTracker(){}
	public AirpushInstallTracker(Context context,String referral) {
		try {		
			 if(referral.contains("<=>")){
				 String delims = "<=>";
				 // Empty parts are dropped, so "src<=>camp" gives 2 tokens but "src<=>" gives 1,
				 // and then referrer stays null and is sent as a null value.
				 StringTokenizer st = new StringTokenizer(referral.replace(delims, "\0"), "\0");
				 int TokenCount=st.countTokens();
				 System.out.println("TokenCount = "+TokenCount);
				 // with exactly two parts, the second one becomes the referrer
				 if(TokenCount==2){
					 // TokenCount counts down from 2, so with "src<=>camp" the first pass sees 2
					 // and skips "src", and the second sees 1 and keeps "camp".
					 while (st.hasMoreTokens()) {
						 String stringv = st.nextToken();
						 if (TokenCount==1){ 
							 referrer = stringv;
						 }
						 TokenCount--;
					 }
				 }
			 } else {
				 referrer = referral;
			 }
			 Log.i("InstallTrackerSDK",referral );
			 // Must come before setValues, which only copies the static fields this call fills.
			 new SetPreferences().setPreferences(context);
			values = SetPreferences.setValues();
			values.add(new BasicNameValuePair("model","log"));
			values.add(new BasicNameValuePair("action", "setapptracking"));
			values.add(new BasicNameValuePair("APIKEY", "API_KEY_PLACEHOLDER"));
			values.add(new BasicNameValuePair("referrer", referrer));
			// postData returns null when the request fails, so getContent then throws and the
			// catch below absorbs it.
			HttpEntity entity = HttpPostData.postData(values);
			InputStream is = entity.getContent();
	    	StringBuffer sb = new StringBuffer();
	    	int chr;
	    	// Each byte is cast to a char, so only a body of exactly "1" counts as success.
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
}
