/*
 * Gathers device, network and location details into static fields, stores them in the "pref"
 * shared preferences, and hands them out as form pairs. setPreferences is the entry point: it
 * fetches the public IP, resolves location from a last-known fix, a later fix or an IP lookup,
 * then hashes the device ID and records build and carrier data. setValues then builds a new static
 * values list from those fields, so it must follow setPreferences. The location paths append to
 * whichever list is current, so pairs added before setValues are lost and ones added after land in
 * the list the caller already holds.
 */
package com.android.airpushinstalltracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPreferences {

	/**
	 * Set by each setPreferences call and read later by MyLocationListener.
	 */
	private static Context ctx;

	/**
	 * Start as "unknown" and keep the last geocoded values across calls, since nothing resets
	 * them.
	 */
	private static String country = "unknown";
	private static String city = "unknown";
	private static String state = "unknown";

	/**
	 * Holds the hex MD5 of the device ID and keeps its previous value if hashing fails.
	 */
	protected static String imei = null;
	private static String dte = null;
	private static String packageName = null;
	private static String version = null;
	private static String carrier = null;
	private static String networkOperator = null;
	private static String phonemodel = null;
	private static String manufacturer = null;
	private static String appId = null;
	private static String ip = null;
	protected static List<NameValuePair> values = new ArrayList<NameValuePair>();

	private String imeinumber;
	/**
	 * json and jsonString keep the last raw geocoding reply seen by MyLocationListener.
	 */
	protected JSONObject json = null;
	private String jsonString = null;

	/**
	 * Reverse-geocodes a fix through postData2 and walks ResultSet.Results. Each non-null result
	 * updates city, state and country from the keys it has, so the last result wins. A "" reply
	 * fails to parse and is only printed, leaving the fields unchanged.
	 */
	protected static void getDetails(Context c, Location location) {
		if (Constants.DebugMode) {
		}
		try {
			String urlAddress = "http://where.yahooapis.com/geocode?q="
					+ location.getLatitude() + "," + location.getLongitude()
					+ "&gflags=R&appid=YOUR_APP_ID&flags=J";
			if (Constants.DebugMode) {
			}
			String result = HttpPostData.postData2(urlAddress, appId, imei);
			try {
				JSONObject mainResultObject = new JSONObject(result);
				JSONObject resultSet = mainResultObject
						.getJSONObject("ResultSet");
				JSONArray Results = resultSet.getJSONArray("Results");

				for (int i = 0; i < Results.length(); i++) {
					if (!Results.isNull(i)) {

						JSONObject json = Results.getJSONObject(i);
						if (json.has("city")) {
							city = json.getString("city");
							values.add(new BasicNameValuePair("city", city));
						}
						if (json.has("state")) {
							state = json.getString("state");
							values.add(new BasicNameValuePair("state", state));
						}

						if (json.has("country")) {
							country = json.getString("country");
							// A JSON null is first read as a string, then replaced by the IP
							// lookup's raw reply, or by "" if that request fails.
							if (json.isNull("country")) {
								country = getLocation(ip);
							}
							values.add(new BasicNameValuePair("country", country));
						}

						// Saved for every non-null result, even one with none of the keys, which
						// rewrites the current values.
						SharedPreferences preferences = c
								.getApplicationContext().getSharedPreferences(
										"pref", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("city", city);
						editor.putString("state", state);
						editor.putString("country", country);
						editor.commit();

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Registered only when no last-known fix exists. requestLocationUpdates delivers callbacks on
	 * the calling thread's looper, so the thread calling setPreferences needs one; the receiver's
	 * HandlerThread provides it.
	 */
	public class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {
			try {
				((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
				String urlAddress = "http://where.yahooapis.com/geocode?q="
						+ loc.getLatitude() + "," + loc.getLongitude()
						+ "&gflags=R&appid=YOUR_APP_ID&flags=J";
				jsonString = HttpPostData.postData2(urlAddress, appId, imei);
				try {
					json = new JSONObject(jsonString);
					JSONObject resultSet = json.getJSONObject("ResultSet");
					JSONArray Results = resultSet.getJSONArray("Results");

					for (int i = 0; i < Results.length(); i++) {
						if (!Results.isNull(i)) {

							JSONObject json = Results.getJSONObject(i);
							if (json.has("city")) {
								city = json.getString("city");
								values.add(new BasicNameValuePair("city", city));
							}
							if (json.has("state")) {
								state = json.getString("state");
								values.add(new BasicNameValuePair("state",
										state));
							}
							if (json.has("country")) {
								country = json.getString("country");
								if (json.isNull("country")) {
									country = getLocation(ip);
								}
								values.add(new BasicNameValuePair("country",
										country));
							}

							SharedPreferences preferences = ctx
									.getSharedPreferences("pref",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences
									.edit();
							editor.putString("city", city);
							editor.putString("state", state);
							editor.putString("country", country);
							editor.commit();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	/**
	 * Sends its argument as the ipaddress parameter of a location query, and every caller passes
	 * ip. Returns the raw reply body, or "" on failure.
	 */
	public static String getLocation(String apiUrl) {
		String json = "";
		System.out.println("GetLocation API call");
		try {
			String url = "http://api.adnetwork.example/v2/api/api.php?model=user&action=getlocation&APIKEY=API_KEY_PLACEHOLDER&ipaddress="+apiUrl;
			json = HttpPostData.postData2(url, "default", "default");
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * checkPermission returns 0 for a granted permission, and both coarse and fine location are
	 * required. Otherwise country comes from the IP lookup. With a last-known network fix,
	 * getDetails runs at once; without one, city, state and country are filled in only when a fix
	 * arrives.
	 */
	private void getLocation(Context ctx) {
		if (ctx.getPackageManager().checkPermission(
				android.Manifest.permission.ACCESS_COARSE_LOCATION,
				ctx.getPackageName()) == 0) {
			if (ctx.getPackageManager().checkPermission(
					android.Manifest.permission.ACCESS_FINE_LOCATION,
					ctx.getPackageName()) == 0) {
				LocationManager lm = (LocationManager) ctx
						.getSystemService(Context.LOCATION_SERVICE);
				Location location = lm
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location == null) {
					lm.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0,
							new MyLocationListener());
				} else {
					getDetails(ctx, location);
				}
				if (country == null) {
					country = getLocation(ip);
				}
			} else {
				country = getLocation(ip);
			}
		} else {
			country = getLocation(ip);
		}

	}

	protected static String getipAddress() {
		String msg = "0.0.0.0";
		try {
			String url = "http://api.adnetwork.example/sendip.php";
			msg = HttpPostData.postData2(url, "default", "default");
		} catch (Exception e) {
		}
		return msg;

	}

	/**
	 * Keeps a fixed order with imei at index 0 and request_timestamp at index 1, which postData's
	 * failure log reads by position. Fields never set go in as pairs with null values.
	 */
	protected static List<NameValuePair> setValues() {
		values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("imei", imei));
		values.add(new BasicNameValuePair("request_timestamp", dte));
		values.add(new BasicNameValuePair("packageName", packageName));
		values.add(new BasicNameValuePair("version", version));
		values.add(new BasicNameValuePair("carrier", carrier));
		values.add(new BasicNameValuePair("networkOperator", networkOperator));
		values.add(new BasicNameValuePair("phoneModel", phonemodel));
		values.add(new BasicNameValuePair("manufacturer", manufacturer));
		values.add(new BasicNameValuePair("city", city));
		values.add(new BasicNameValuePair("state", state));
		values.add(new BasicNameValuePair("country", country));
		values.add(new BasicNameValuePair("ipaddress", ip));
		return values;
	}

	protected void setPreferences(Context c) {
		// ctx is stored first because getLocation and MyLocationListener use it, and ip is fetched
		// before location because the fallback lookups send it.
		ctx = c;	
		ip = SetPreferences.getipAddress();
		SetPreferences.this.getLocation(ctx);
		TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// On platforms that enforce the phone-state permission, getDeviceId without it throws
		// SecurityException, which is outside the try and escapes to the caller. A null ID instead
		// fails inside the try and only logs "ImeiError".
		imeinumber = mTelephonyMgr.getDeviceId();	
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(imeinumber.getBytes(), 0, imeinumber.length());
			// BigInteger hex drops leading zeros, so a digest starting with byte 0x0a yields "a…",
			// which is shorter than 32 characters.
			imei = new BigInteger(1, digest.digest()).toString(16);
		} catch (Exception e) {
			Log.i("InstallTrackerSDK","ImeiError");

		}
		if(Constants.DebugMode){
		}

		dte = new Date().toString();
		phonemodel = Build.MODEL;
		manufacturer = Build.MANUFACTURER;
		networkOperator = mTelephonyMgr.getNetworkOperatorName();
		carrier = mTelephonyMgr.getSimOperatorName();
		// Maps early SDK levels to release names, so level 8 gives "2.2". Levels 5 and 6 and any
		// level above 9 fall through to Build.VERSION.RELEASE.
		if(Build.VERSION.SDK.equals("3")){
			version= "1.5";
		}else if (Build.VERSION.SDK.equals("2")){
			version = "1.1";
		}else if (Build.VERSION.SDK.equals("1")){
			version = "1.0";
		}else if (Build.VERSION.SDK.equals("4")){
			version = "1.6";
		}else if(Build.VERSION.SDK.equals("7")){
			version = "2.1";
		}else if(Build.VERSION.SDK.equals("8")){
			version = "2.2";
		}else if(Build.VERSION.SDK.equals("9")){
			version = "2.3";
		}else{
			version = Build.VERSION.RELEASE;
		}
		packageName = ctx.getPackageName();
		// City, state and country are not written here; only the location paths store them, and
		// the model is stored under "phonemodel" while its form pair is "phoneModel".
		SharedPreferences preferences = ctx.getSharedPreferences("pref",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("imei", imei);
		editor.putString("request_timestamp", dte);
		editor.putString("packageName", packageName);
		editor.putString("version", version);
		editor.putString("carrier", carrier);
		editor.putString("networkOperator", networkOperator);
		editor.putString("phonemodel", phonemodel);
		editor.putString("manufacturer", manufacturer);
		editor.putString("ipaddress", ip);
		editor.commit(); 
	}
}
