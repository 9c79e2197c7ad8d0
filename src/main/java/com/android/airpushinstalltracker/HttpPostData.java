/*
 * Network helpers shared by the tracker and SetPreferences. postData form-posts name/value pairs
 * to apiMessageUrl with 7-second connect and read timeouts and returns the response entity, or
 * null on any failure. postData2 issues a GET and returns the body, or "" on failure or a non-200
 * status. postData3 posts to apiUrl with 3-second timeouts and returns null without logging on
 * failure. Callers of the posting methods must handle a null entity.
 */
package com.android.airpushinstalltracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpPostData {

	
	protected static HttpEntity postData(List<NameValuePair> values) {
		HttpEntity entity = null;
		try {
			System.out.println("HttpPost ===== "+Constants.apiMessageUrl);
			HttpPost httppost = new HttpPost(Constants.apiMessageUrl);
			httppost.setEntity(new UrlEncodedFormEntity(values));
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
			HttpConnectionParams.setSoTimeout(httpParameters, 7000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httppost);
			entity = response.getEntity();
		} catch (Exception e) {
			// values.get(1) and values.get(0) go in as the imei and appId arguments in their
			// "name=value" string form, and with DebugMode false nothing is sent. A list with
			// fewer than two entries would throw here, out of the method.
			Constants.sendLog(String.valueOf(values.get(1)),String.valueOf(values.get(0)), "PostDataException", "true");
		}
		return entity;
	}
	
	protected static String postData2(String actionUrl,String appId,String imei) {
		// Starts as "" so every failure path returns "" rather than null, and callers such as
		// getDetails then pass it to the JSON parser.
		String result = "";
		String msg = null;
		HttpURLConnection urlConn = null;
		BufferedReader rd = null;
		try {
			URL url = new URL(actionUrl);
			urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			// Only the connect step is limited, to 3000 ms.
			urlConn.setConnectTimeout(3000);
			urlConn.connect();   
			
			// Any status other than 200, including redirects, leaves result as "".
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK){
				StringBuffer json = new StringBuffer();
				rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				String line = null;
				// readLine strips line endings, so a multi-line body comes back joined with no
				// separators.
				while ((line = rd.readLine()) != null) {
					json.append(line);
    			}
				result = json.toString();
			} 
		} catch (MalformedURLException e) {
				msg=e.getMessage();
				if (Constants.DebugMode)
					System.out.println(msg);
		} catch (IOException e) {
				msg=e.getMessage();
				if (Constants.DebugMode){
					System.out.println(msg);
				}
		} catch (Exception e) {
			msg=e.getMessage();
			if (Constants.DebugMode)
				System.out.println(msg);
		} finally {
			// Runs after success and failure alike, and a close error is ignored because the
			// result is already built.
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
				}
			}
			if (urlConn != null)
				urlConn.disconnect();
		}
		return result;
	}
	
	/**
	 * Works like postData, but the response is cast to BasicHttpResponse. A failed cast is caught
	 * like any other error and gives null.
	 */
	protected static HttpEntity postData3(List<NameValuePair> values) {
		HttpEntity entity = null;
		System.out.println("HttpPost333 ===== "+Constants.apiUrl);
		try {
			HttpPost httppost = new HttpPost(Constants.apiUrl);
			httppost.setEntity(new UrlEncodedFormEntity(values));
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters,3000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			BasicHttpResponse response = (BasicHttpResponse) httpClient.execute(httppost);
			entity = response.getEntity();
		} catch (Exception e) {
		}
		return entity;
	}
	
	
}
