/*
 * Talks to the app's backend over HTTP. It builds JSON requests for login, logout, device and user
 * registration, skip, password reset, tips and call reporting, and sends them through three static
 * request helpers. It then turns status codes and bodies into booleans, strings or ServerResponse
 * values. Each helper makes a fresh DefaultHttpClient, catches exceptions and returns null, so
 * callers read the status inside their own try blocks and fall back to a failure value. Call
 * reporting samples a CallLog into per-snapshot JSON objects that share one call id, and either
 * posts them at once or stores them next to an end-call summary through RalnonexFileCache.
 */
package com.ralnonex.Server;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.bugsense.trace.BugSenseHandler;
import com.ralnonex.Samplers.Radio.Algorithm.Algorithm;
import com.ralnonex.Service.Statistics.CallLog;
import com.ralnonex.Service.Statistics.CallStatistics;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFileCache;
import com.ralnonex.utils.RalnonexFlurry;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds only static methods and constants and no instance state. The values it reads and writes
 * live in RalnonexApplication, the default SharedPreferences and the file cache.
 */
public class AppServer {

	/**
	 * Log tag used by every message written from this class.
	 */
	public static final String TAG = "AppServer";
	
	/**
	 * Only this exact status counts as success in every check in this class, so other 2xx codes
	 * are handled like failures.
	 */
	private static final int RESPONSE_STATUS_OK = 200;
	
	/**
	 * Number of equal intervals a call shorter than MINIMAL_FULL_CALL_TIME is split into. Because
	 * both ends are sampled, this gives at most four sample times.
	 */
	private static final int MINIMUM_SNAPSHOT_PER_CALL = 3;
	/**
	 * Duration in milliseconds, the unit of the CallLog start and end times, below which the
	 * interval is derived from the call length; 180000 / 3 is 60000, so the interval does not jump
	 * at this boundary.
	 */
	private static final int MINIMAL_FULL_CALL_TIME = 180000;
	/**
	 * Fixed step used between the two duration limits, which gives between four and sixteen sample
	 * times; a 600000 ms call is sampled at 0, 60000, ... 600000 ms after start, eleven times when
	 * every lookup hits.
	 */
	private static final int SNAPSHOTS_INTERVAL = 60000;
	
	/**
	 * Divisor for calls longer than MAXIMAL_FULL_CALL_TIME, so the step grows with length and the
	 * sample count stays at most sixteen.
	 */
	private static final int MAXIMUM_SNAPSHOTS = 15;
	/**
	 * At exactly this length the fixed step still applies because the test is strictly greater;
	 * 900000 / 15 is also 60000, so both branches agree here.
	 */
	private static final int  MAXIMAL_FULL_CALL_TIME = 900000;

	/**
	 * Every endpoint below receives a POSTed JSON body except the tips endpoint, which is fetched
	 * with GET and query parameters.
	 */
	public static final String LOAD_BALANCER_SERVER_END_CALL = "https://appserver.example/endcall.php";
	public static final String LOAD_BALANCER_SERVER_IN_CALL = "https://appserver.example/incall.php";
	public static final String LOAD_BALANCER_SERVER_NEW_DEVICE = "https://appserver.example/newdevice.php";
	public static final String LOAD_BALANCER_SERVER_NEW_USER = "https://appserver.example/newuser.php";
	public static final String LOAD_BALANCER_SERVER_LOGIN = "https://appserver.example/login.php";
	public static final String LOAD_BALANCER_SERVER_SKIP = "https://appserver.example/skip.php";
    public static final String LOAD_BALANCER_SERVER_FROGOT_PASSWORD="https://appserver.example/forgotpassword.php";
    public static final String LOAD_BALANCER_SERVER_TIPS="https://appserver.example/tips.php";
	public static final String LOAD_BALANCER_SERVER_LOGOUT="https://appserver.example/logout.php";
    
    /**
     * Sent as format_version in the device, skip, new-user, end-call and snapshot payloads; login
     * and logout do not include it.
     */
    private static final String JSON_FORMAT_VERSION = "2.3";

    /**
     * Sends a GET with JSON accept headers and returns the raw response. If building the URI or
     * executing the request throws, the exception is logged and null is returned instead. The
     * entity is left unread for the caller.
     */
    public static HttpResponse executeGetRequest(String url) {
    	
    	DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);

        HttpResponse httpResponse = null;
		try {
			httpGet.setURI(new URI(url));
			
			httpGet.setHeader( "Accept","application/json" );
			httpGet.setHeader("Content-type", "application/json;charset=UTF-8");
			httpGet.setHeader("Accept-Charset", "utf-8");
			
			httpResponse = httpClient.execute(httpGet);
			
			
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		return httpResponse;
	}
    
	/**
	 * Serializes the object with toString and delegates, so a null data argument throws here,
	 * outside the catch in the String overload.
	 */
	public static HttpResponse executePostRequest(JSONObject data, String urlString, RalnonexApplication applicationContext, boolean doAddBasicToken) {
		return executePostRequest(data.toString(), urlString, applicationContext, doAddBasicToken);
	}
	
    /**
     * Posts the UTF-8 bytes of data with JSON headers and returns the response, or null when
     * encoding or execution throws. applicationContext is read only when doAddBasicToken is true,
     * so a caller without a session may pass null together with false.
     */
    public static HttpResponse executePostRequest(String data, String urlString, RalnonexApplication applicationContext, boolean doAddBasicToken) {
    	
		HttpResponse httpResponse = null;

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(urlString);
		try {
			// "UTF8" is a Java charset alias; the entity's length comes from this byte array, not
			// from the character count of data.
			httpPost.setEntity(new ByteArrayEntity(data.getBytes("UTF8")));
			
			httpPost.setHeader( "Accept","application/json" );
			httpPost.setHeader("Content-type", "application/json;charset=UTF-8");
			httpPost.setHeader("Accept-Charset", "utf-8");

			if (doAddBasicToken) {
				// The stored token is appended after the literal "token:" exactly as returned,
				// without further encoding.
				httpPost.setHeader("Authorization", "Basic " + "token:" + applicationContext.getRalnonexToken());
			}
			
			httpResponse = httpClient.execute(httpPost);
			
			
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		return httpResponse;
    
	}

    /**
     * Same delegation as the plain overload, toward the variant that declares gzip content
     * encoding.
     */
    public static HttpResponse executeGZippedPostRequest(JSONObject data, String urlString, RalnonexApplication applicationContext, boolean doAddBasicToken) {
		return executeGZippedPostRequest(data.toString(), urlString, applicationContext, doAddBasicToken);
	}

    /**
     * Works like executePostRequest, but the body is wrapped in JSONEntity(data, true) and the
     * request carries a gzip Content-Encoding header; failures are logged and give null. Every
     * caller in this class passes false for doAddBasicToken, and the new-user, end-call and
     * in-call senders pass a null application.
     */
    public static HttpResponse executeGZippedPostRequest(String data, String urlString, RalnonexApplication applicationContext, boolean doAddBasicToken) {

		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost getPost = new HttpPost(urlString);

		try {
			JSONEntity reqEntity = new JSONEntity(data, true);
			getPost.setEntity(reqEntity);
			
			getPost.setHeader( "Accept","application/json" );
			getPost.setHeader("Accept-Charset", "utf-8");
			getPost.setHeader("Content-type", "application/json;charset=UTF-8");
			getPost.setHeader("Content-Encoding", "gzip");
			
			if (doAddBasicToken) {
				getPost.setHeader("Authorization", "Basic " + "token:" + applicationContext.getRalnonexToken());
			}
			
			httpResponse = httpClient.execute(getPost); // the response from server will be here!	
			
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		return httpResponse;
    }
	
	/**
	 * Reads the entity's content to the end as UTF-8 text. A null response or entity yields a
	 * fixed message string instead of an exception; when a caller parses that text as JSON, the
	 * cast to JSONObject fails and the caller's catch block takes over.
	 */
	public static String getStringResponseData(HttpResponse httpResponse) throws ParseException, IOException {
		
		if (httpResponse == null) {
			return "httpResponse is null!";
		}
		
		if (httpResponse.getEntity() == null) {
			return "httpResponse entity is null";
		}

		String bodyString = "";
		
		// String type
		bodyString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			
		return bodyString;
	}

	public static void handleServerErrorResponse(HttpResponse httpResponse) {
	}

    /**
     * Posts the user id without a token and returns the server's data.resval on a 200 reply. Any
     * other status, a null response or a parse error gives null, and exceptions are swallowed, so
     * null is the only failure signal a caller sees.
     */
    public static String sendForgotPasswordRequest(String userId, RalnonexApplication applicationContext) {
        HttpResponse httpResponse = null;
        JSONObject jsonObjData=null;
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            httpResponse=executePostRequest(data, LOAD_BALANCER_SERVER_FROGOT_PASSWORD,  applicationContext, false);
            if(httpResponse!=null){
            	StatusLine statusLine = httpResponse.getStatusLine();
            	if (statusLine != null) {
            		int responseCode = statusLine.getStatusCode();
            		if (responseCode == RESPONSE_STATUS_OK) {
            			Log.d(TAG, "forgot password server 200");
            			String responseStringBody = AppServer.getStringResponseData(httpResponse);
            			JSONTokener tokener = new JSONTokener(responseStringBody);
            			JSONObject jsonObjResponse = (JSONObject) tokener.nextValue();
            			// getJSONObject throws when "data" is absent, and the catch below then
            			// turns that into the null result.
            			jsonObjData=jsonObjResponse.getJSONObject("data");

            			if(jsonObjData!=null){
            				return jsonObjData.getString("resval");
            			}
            		}
            	}
            }
        } catch (Exception e) {

        }
        Log.i(TAG,"forgot password server response is null");
        return null;

    }

    /**
     * Posts the session identity with the stored token, and a 200 reply gives OK. A 403 reply
     * carries a replacement token in data.token: the literal "invalid" gives TOKEN_INVALID, while
     * any other value is saved and the same request is sent once more, which succeeds only on 200.
     * All other statuses, a failed retry and any exception give ERROR.
     */
    public static UpdateServerTask.ServerResponse logout(Context context, RalnonexApplication applicationContext) {
		Log.i(TAG, "logout");
		
		HttpResponse httpResponse = null;
		int responseCode = -1;
		String bodyString = null;
		JSONTokener tokener = null;
		
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", applicationContext.getUserId_2());
			data.put("imei", ServerUpdaterUtil.getUserIMEI(context));
			data.put("mcc", ServerUpdaterUtil.getMCC(context));
            data.put("mnc", ServerUpdaterUtil.getMNC(context));
            data.put("app_version", ServerUpdaterUtil.getAppVersion(context));
            data.put("model", ServerUpdaterUtil.getModel());
            data.put("os_version", ServerUpdaterUtil.getOSVersion());

			
			Log.i(TAG, "logout: " + data.toString());
			
			httpResponse = executePostRequest(data, LOAD_BALANCER_SERVER_LOGOUT, applicationContext, true);
			
			// A null response throws on this read, and the catch below maps that to ERROR.
			responseCode = httpResponse.getStatusLine().getStatusCode();
			
			if (responseCode == 200) {
				Log.d(TAG, "logout server 200");
				return UpdateServerTask.ServerResponse.OK;
			} else if (responseCode == 403) {
				bodyString = AppServer.getStringResponseData(httpResponse);
				// the body carries a token, so it is not logged
				Log.i(TAG, "logout response: 403");
				
				
				tokener = new JSONTokener(bodyString);
				JSONObject completeJsonObject = ((JSONObject) tokener.nextValue());
				
				JSONObject dataJSONObject = completeJsonObject.getJSONObject("data");

				
				
				String token = dataJSONObject.getString("token");
				// Testing for "invalid" before saving keeps the rejection marker from overwriting
				// the stored token.
				if (token==null || token.equals("invalid")) return UpdateServerTask.ServerResponse.TOKEN_INVALID;
				
				RalnonexFlurry.logSettingActivityEvent("logout_token_expired");
				// The token has to be saved before the retry, because executePostRequest reads it
				// from applicationContext when it builds the Authorization header.
				applicationContext.saveRalnonexToken(token);
				
				// The same data object is reused, so only the Authorization header differs between
				// the two attempts.
				HttpResponse newResponse = executePostRequest(data, LOAD_BALANCER_SERVER_LOGOUT, applicationContext, true);
				// getResponseCode maps a null response to 0, so a failed retry falls through to
				// ERROR instead of throwing.
				responseCode = getResponseCode(newResponse);
				
				Log.d(TAG, "new response: " + newResponse);
				if (responseCode == 200) {
					return UpdateServerTask.ServerResponse.OK;
				}
				
				
				
			} 

		} catch (Exception e) {

		}
	    return UpdateServerTask.ServerResponse.ERROR;
	}
		
	/**
	 * Posts the credentials without a token. On a 200 reply whose data has resval "invalid" and no
	 * token, login is refused. Otherwise resval is taken as the user name, the token and gender
	 * are read, and the user fields are stored on applicationContext before true is returned. A
	 * non-200 status, a null response or a parse error gives false.
	 */
	public static boolean login(Context context, String userId, String userPassword, RalnonexApplication applicationContext) {
		Log.i(TAG, "login");
		
		JSONObject data = new JSONObject();
		HttpResponse httpResponse = null;
		int responseCode = -1;
		JSONTokener tokener = null;
		JSONObject completeJsonObject = null;
		JSONObject dataJSONObject = null;
		String resval = null;
		String userName = null;
		
		try {
            data.put("user_id", userId);
            data.put("imei", ServerUpdaterUtil.getUserIMEI(context));
            data.put("password", userPassword);
            data.put("mcc", ServerUpdaterUtil.getMCC(context));
            data.put("mnc", ServerUpdaterUtil.getMNC(context));
            data.put("app_version", ServerUpdaterUtil.getAppVersion(context));
            data.put("model", ServerUpdaterUtil.getModel());
            data.put("os_version", ServerUpdaterUtil.getOSVersion());

            // log the request without the password
            JSONObject loggedData = new JSONObject(data.toString());
            loggedData.remove("password");
			Log.i(TAG, "login: " + loggedData.toString());
			
			httpResponse = executePostRequest(data, LOAD_BALANCER_SERVER_LOGIN, applicationContext, false);
			
			responseCode = httpResponse.getStatusLine().getStatusCode();
			
			if (responseCode == RESPONSE_STATUS_OK) {
                Log.d(TAG, "login server 200");
                
                String responseBody = AppServer.getStringResponseData(httpResponse);

                // the body carries a token, so it is not logged
                Log.d(TAG, "login response body received");

                tokener = new JSONTokener(responseBody);
                completeJsonObject = ((JSONObject) tokener.nextValue());
                
                dataJSONObject = completeJsonObject.getJSONObject("data");

                
                resval = dataJSONObject.getString("resval");
                
                // Refusal needs both conditions, so a reply that includes a token goes to the else
                // branch even when resval is "invalid".
                if (resval.equals("invalid") && !dataJSONObject.has("token") ) {
                    return false;
                    
                } else {
                	
                	// getString throws when "token" is absent, so a reply without one ends in the
                	// catch and the method returns false without storing anything.
                	String token = dataJSONObject.getString("token");
                	// The token is stored before gender is read. A reply without "gender"
                	// therefore leaves the new token saved while the user fields below stay
                	// unchanged, and the method returns false.
                	applicationContext.saveRalnonexToken(token);
                    
                    Log.i(TAG, "user name is : " + resval);
                    userName = resval;
                    
                    
                    // "he" maps to 1 and "she" maps to 2; any other value is only logged, and the
                    // earlier gender setting is kept.
                    String gender = dataJSONObject.getString("gender");
                    if (gender.equals("he")) {
                    	applicationContext.setGender(1);
                    } else if (gender.equals("she")) {
                    	applicationContext.setGender(2);
                    } else {
                    	Log.e(TAG, "unknown gender: " + gender);
                    }
                        
                    applicationContext.setUserName(userName);
                    applicationContext.setUserId(userId);
                    applicationContext.setUserPassword(userPassword);
                    // The user id is also stored as the email and the subscription email.
                    applicationContext.setUserEmail(userId);
                    applicationContext.setSubscribeEmail(userId);                    
                    
                    return true;
                }

            }
			else {
			    Log.e(TAG, "new device server response is not OK for login");
			    handleServerErrorResponse(httpResponse);
			    return false;
			}

		} catch (Exception e) {
	
		}
	    return false;
	    
	}

	
    /**
     * Registers the device without a token. It packs build details, the last network-provider
     * location and the stored install referrer into a gzip-declared POST and returns true only on
     * a 200 reply. The reply body is read and logged but not parsed.
     */
    public static boolean newDevice(Context context, RalnonexApplication applicationContext) {
		Log.i(TAG, "new device");
		
		JSONObject data = new JSONObject();
		HttpResponse httpResponse = null;
		int responseCode = -1;
		
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// get location
		LocationManager locationManager = (LocationManager) 
		context.getSystemService(Context.LOCATION_SERVICE);
		// This lookup runs outside the try, so anything it throws reaches the caller. When no fix
		// is cached, the coordinates are sent as 0 and 0 rather than left out.
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		double longitude = 0;
	    double latitude = 0;
	    if (location != null) {
	        longitude = location.getLongitude();
	        latitude = location.getLatitude();
	    }
		
		try {
			data.put("app_version", ServerUpdaterUtil.getAppVersion(context));
			data.put("baseband_version", ServerUpdaterUtil.getBaseband());
			data.put("build_number", ServerUpdaterUtil.getOSBuild());
			data.put("device_type", "Android");
			data.put("imei", ServerUpdaterUtil.getUserIMEI(context));
			data.put("kernel_version", System.getProperty("os.version"));
			JSONObject locationJSON = new JSONObject();
			locationJSON.put("lon", longitude);
			locationJSON.put("lat", latitude);
			
			data.put("location", locationJSON);
			
			data.put("mcc", ServerUpdaterUtil.getMCC(context));
            data.put("mnc", ServerUpdaterUtil.getMNC(context));
            data.put("model", ServerUpdaterUtil.getModel());
            data.put("os_version", ServerUpdaterUtil.getOSVersion());

            // Device clock in milliseconds since the epoch, taken when the payload is built.
            data.put("time", System.currentTimeMillis());
            data.put("format_version", JSON_FORMAT_VERSION);
            
            try {
            	// SharedPreferences.getString throws ClassCastException when the stored value is
            	// not a String; the inner catch keeps the request going with an empty referrer.
            	data.put("referrer", defaultSharedPreferences.getString("market_referrer", ""));
            	
            } catch (Exception e) {
            	Log.e(TAG, e.getLocalizedMessage());
            	data.put("referrer", "");
            }
            
			Log.i(TAG, "new device: " + data.toString());
			
			httpResponse = executeGZippedPostRequest(data, LOAD_BALANCER_SERVER_NEW_DEVICE, applicationContext, false);
			
			// A null response throws on this read and is logged by the catch as a response that
			// was not OK.
			responseCode = httpResponse.getStatusLine().getStatusCode();
			
			if (responseCode == RESPONSE_STATUS_OK) {
				Log.i(TAG, "new device server 200");
				String responseBody = getStringResponseData(httpResponse);
				
				Log.i(TAG, "response body: " + responseBody);
				return true;
			}

		} catch (Exception e) {
			Log.e(TAG, "new device server response not ok.");
		}
	    return false;
	}
    
    /**
     * Sends the same device payload as newDevice, plus an empty user_id, to the skip endpoint.
     * Returns true only on a 200 reply, and the body is not read.
     */
    public static boolean skip(Context context, RalnonexApplication applicationContext) {
		Log.i(TAG, "skip");
		
		JSONObject data = new JSONObject();
		HttpResponse httpResponse = null;
		int responseCode = -1;
		
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// get location
		LocationManager locationManager = (LocationManager) 
		context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		double longitude = 0;
	    double latitude = 0;
	    if (location != null) {
	        longitude = location.getLongitude();
	        latitude = location.getLatitude();
	    }
		
		try {
			// Sent as an empty string rather than omitted, so the key is always present in the
			// skip payload.
			data.put("user_id", "");
			data.put("app_version", ServerUpdaterUtil.getAppVersion(context));
			data.put("baseband_version", ServerUpdaterUtil.getBaseband());
			data.put("build_number", ServerUpdaterUtil.getOSBuild());
			data.put("device_type", "Android");
			data.put("imei", ServerUpdaterUtil.getUserIMEI(context));
			data.put("kernel_version", System.getProperty("os.version"));
			JSONObject locationJSON = new JSONObject();
			locationJSON.put("lon", longitude);
			locationJSON.put("lat", latitude);
			
			data.put("location", locationJSON);
			
			data.put("mcc", ServerUpdaterUtil.getMCC(context));
            data.put("mnc", ServerUpdaterUtil.getMNC(context));
            data.put("model", ServerUpdaterUtil.getModel());
            data.put("os_version", ServerUpdaterUtil.getOSVersion());

            data.put("time", System.currentTimeMillis());
            data.put("format_version", JSON_FORMAT_VERSION);
            
            try {
            	data.put("referrer", defaultSharedPreferences.getString("market_referrer", ""));
            	
            } catch (Exception e) {
            	Log.e(TAG, e.getLocalizedMessage());
            	data.put("referrer", "");
            }
            
			Log.i(TAG, "skip: " + data.toString());
			
			httpResponse = executeGZippedPostRequest(data, LOAD_BALANCER_SERVER_SKIP, applicationContext, false);
			
			responseCode = httpResponse.getStatusLine().getStatusCode();
			
			if (responseCode == RESPONSE_STATUS_OK) {
				Log.d(TAG, "skip server 200");
				return true;
			}

		} catch (Exception e) {
			Log.e(TAG, "skip server response not ok.");
		}
	    return false;
	}
    
	/**
	 * Registers a new user with the profile fields, the secondary emails and the device payload,
	 * posted gzip-declared without a token. On a 200 reply it returns data.resval, whatever its
	 * value; any other status, a null response or an exception gives "fail".
	 */
	public static String updateNewUser(Context context, String userId, String gender, String userName, String email, String password, String photoUrl) {
		Log.i(TAG, "updateNewUser");
		
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		JSONObject data = new JSONObject();
		HttpResponse httpResponse = null;
		int responseCode = -1;

		// get location
		LocationManager locationManager = (LocationManager) 
				context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		double longitude = 0;
	    double latitude = 0;
	    if (location != null) {
	        longitude = location.getLongitude();
	        latitude = location.getLatitude();
	    }
	    
	    try {
	    	 
	        // This is called before the fields below are put, so if it adds any key that clashes
	        // with one of them, the later put overwrites it.
	        ServerUpdaterUtil.putSecondaryEmails(data, context);
	        
	    	data.put("user_id", userId);
            data.put("name", userName);
            data.put("gender", gender);
            data.put("email", email);
            data.put("password", password);
            data.put("photoUrl", photoUrl);

	        
	        
			data.put("app_version", ServerUpdaterUtil.getAppVersion(context));
			data.put("baseband_version", ServerUpdaterUtil.getBaseband());
			data.put("build_number", ServerUpdaterUtil.getOSBuild());
			data.put("device_type", "Android");
			data.put("format_version", JSON_FORMAT_VERSION);
			data.put("imei", ServerUpdaterUtil.getUserIMEI(context));
			data.put("kernel_version", System.getProperty("os.version"));
			JSONObject locationJSON = new JSONObject();
			locationJSON.put("lon", longitude);
			locationJSON.put("lat", latitude);
			
			data.put("location", locationJSON);
			data.put("mcc", ServerUpdaterUtil.getMCC(context));
            data.put("mnc", ServerUpdaterUtil.getMNC(context));
            data.put("model", ServerUpdaterUtil.getModel());
            data.put("os_version", ServerUpdaterUtil.getOSVersion());
            data.put("time", System.currentTimeMillis());
            try {
            	data.put("referrer", defaultSharedPreferences.getString("market_referrer", ""));	
            } catch (Exception e) {
            	Log.e(TAG, e.getLocalizedMessage());
            	data.put("referrer", "");
            }
            
			// log the request without the password
			JSONObject loggedData = new JSONObject(data.toString());
			loggedData.remove("password");
			Log.i(TAG, "new user: " + loggedData.toString());
			
			// A null application is acceptable here only because doAddBasicToken is false, so the
			// helper never reads it.
			httpResponse = executeGZippedPostRequest(data, LOAD_BALANCER_SERVER_NEW_USER, null, false);
			
			responseCode = httpResponse.getStatusLine().getStatusCode();
			
			if (responseCode == 200) {
			    Log.d(TAG, "Server responses 200 OK for new user");	
				
				String responseBody = AppServer.getStringResponseData(httpResponse);
				
				// the body carries a token, so it is not logged
				Log.d(TAG, "response body received");
			    
			    JSONTokener tokener = new JSONTokener(responseBody);
                JSONObject completeJsonObject = ((JSONObject) tokener.nextValue());
                String resval = completeJsonObject.getJSONObject("data").getString("resval");
                // The token is written straight to the default preferences under "token_ralnonex",
                // and only when resval is "ok".
                if (resval.equals("ok")) {
                    String token = completeJsonObject.getJSONObject("data").getString("token");
                    if (token != null) {
                        // commit writes synchronously and returns only after the preference file
                        // has been saved.
                        defaultSharedPreferences.edit().putString("token_ralnonex", token).commit();
                    }                    
                }	
                
                // Values other than "ok" are returned unchanged for the caller to interpret; no
                // token is stored for them.
                return resval;            
			}
		} catch (Exception e) {
			Log.e(TAG, "exception updating new user");
			
		}
		return "fail";
	    
	}
	
	/**
	 * Flattens a call's CallStatistics and the device details into the end-call record. A null
	 * user id becomes "", and a JSONException stops filling at the failing key while the fields
	 * set so far are still returned. callUuid becomes cid, which ties this record to the snapshots
	 * built with the same id.
	 */
	private static JSONObject buildEndCallJSON(CallStatistics callStatistics, Context context, String callUuid, Double mediaLongitude, Double mediaLatitude, RalnonexApplication applicationContext) {
		
		String userId = applicationContext.getUserId_2();
		if (userId == null) {
			userId = "";
		}
		
		JSONObject json = new JSONObject();
		
		try {
			JSONObject location = new JSONObject();
			
			// Android's JSONObject.put removes the key when the value is null, so a null
			// coordinate is left out of the location object. A NaN throws, which ends filling
			// before any other key is set.
			location.put("lon", mediaLongitude);
			location.put("lat", mediaLatitude);
						
			json.put("location", location);
			json.put("model", ServerUpdaterUtil.getModel());
			json.put("network_type", ServerUpdaterUtil.getNetworkType(context));
			json.put("imei", ServerUpdaterUtil.getUserIMEI(context));
			json.put("app_version", ServerUpdaterUtil.getAppVersion(context));
			json.put("format_version", JSON_FORMAT_VERSION);
			json.put("call_direction", callStatistics.isOutgoing ? "outgoing" : "incoming");
			json.put("ringing_time", callStatistics.ringDuration);
			json.put("talk_time", callStatistics.callDuration);
			json.put("total_absorbed", callStatistics.totalAbsorbedTri);
			json.put("total_not_absorbed", callStatistics.totalNotAbsorbedTri);
			json.put("red_absorbed_earpiece_time", callStatistics.absorbedRedEarpicePeriod);
			json.put("earpiece_time", callStatistics.earpiecePeriod);
			json.put("speaker_time", callStatistics.speakerPeriod);
			json.put("bluetooth_time", callStatistics.bluetoothPeriod);
			json.put("headset_time", callStatistics.headsetPeriod);
			json.put("total_suggestions", callStatistics.suggestionsNumber);
			json.put("launched_suggestions", callStatistics.suggestionsLaunched);
			json.put("pre_call_suggestion", callStatistics.precallAlertNumber);
			json.put("after_feedback_time", callStatistics.afterFeedbackTime);
			json.put("mcc", ServerUpdaterUtil.getMCC(context));
            json.put("mnc", ServerUpdaterUtil.getMNC(context));
            json.put("absorbed_red_time", callStatistics.absorbedRedPeriod);
            json.put("absorbed_yellow_time", callStatistics.absorbedYellowPeriod);
            json.put("absorbed_green_time", callStatistics.absorbedGreenPeriod);
            json.put("audio_output_type", callStatistics.audioRouteTypes);         
            json.put("baseband_version", ServerUpdaterUtil.getBaseband());
            json.put("cid", callUuid);
            json.put("red_time", callStatistics.redPeriod);
            json.put("yellow_time", callStatistics.yellowPeriod);
            json.put("green_time", callStatistics.greenPeriod);
            json.put("os_version", ServerUpdaterUtil.getOSVersion());
            
            json.put("red_absorbed_speaker_time", callStatistics.absorbedRedSpeakerPeriod);
            json.put("red_absorbed_bluetooth_time", callStatistics.absorbedRedBluetoothPeriod);
            json.put("red_absorbed_headset_time", callStatistics.absorbedRedHeadsetPeriod);
            
            json.put("time", System.currentTimeMillis());
            json.put("total_feedbacks", callStatistics.feedbacksNumber);
            // call_direction is put a second time with the same value, which replaces the first
            // entry rather than adding a second one.
            json.put("call_direction", callStatistics.isOutgoing ? "outgoing" : "incoming");
            json.put("device_type", "Android");
            
            json.put("user_id", userId);
		} catch (JSONException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	    
		return json;
	}

	
	
	/**
	 *  Send to AppServer end call data
	 *  @param curCallLog
	 *  @param callStatistics
	 *  @param callId
	 * 	@param context
	 * 	@param mediaLongitude
	 * 	@param mediaLatitude
	 *  @param applicationContext
	 * 	@return true if the data was sent successfully, otherwise false.
	 */
	public static boolean updateEndCall(CallLog curCallLog, CallStatistics callStatistics, String callId, Context context, 
			Double mediaLongitude, Double mediaLatitude, RalnonexApplication applicationContext) {
		
		// Builds the end-call record and posts it at once; the result is the 200 check made by
		// updateEndCall(String).
		return updateEndCall(buildEndCallJSON(callStatistics, context, callId, mediaLongitude, mediaLatitude, applicationContext).toString());
	}
	
	/**
	 * Builds the end-call record and the call's snapshots under one fresh UUID and stores them
	 * together in the file cache instead of posting them. When no snapshots come back, nothing is
	 * stored, and that includes the end-call record.
	 */
	public static void writeEndcallFile(CallStatistics callStatistics, CallLog callLog, Context context, 
			Double mediaLongitude, Double mediaLatitude, RalnonexApplication applicationContext) {
	    
	    // A new id is made on each call, so every stored pair carries its own cid, shared by its
	    // summary and its snapshots.
	    String callId = ServerUpdaterUtil.generateUUID();
	    Log.d(TAG, "callUuid: " + callId);
	    
	    
	    JSONObject endCallJson = buildEndCallJSON(callStatistics, context, callId, mediaLongitude, mediaLatitude, applicationContext);
	    
	    ArrayList<JSONObject> inCallCallSnapshots = getInCallSnapshots(callId, callLog, context);
	    
	    if (inCallCallSnapshots != null && inCallCallSnapshots.size() != 0) {
            StringBuffer buildJson = new StringBuffer();
            int numCallSnapshots = inCallCallSnapshots.size();
            
            // Snapshots are joined one per line with no trailing newline; three snapshots become
            // "first\nsecond\nthird".
            for (int i = 0; i < numCallSnapshots - 1; i++) {
                JSONObject jsonObject = inCallCallSnapshots.get(i);
                buildJson.append(jsonObject.toString() + "\n");
            }
            
            // Appending the JSONObject itself uses its toString, so the last line has the same
            // format as the others.
            buildJson.append(inCallCallSnapshots.get(numCallSnapshots - 1));
            
            String snapshotLogBuffer = buildJson.toString();
            
            Log.d(TAG, snapshotLogBuffer);
            
            // add the files ot the batch update file
            RalnonexFileCache.addFilePair(context, endCallJson.toString(), snapshotLogBuffer);
            
        } else {
            Log.e(TAG, "in call data empty");
        }
	}

    
	/**
	 * Posts an already serialized end-call record without a token and returns whether the reply
	 * was 200. A null response throws on the status read and is reported as false.
	 */
	public static boolean updateEndCall(String data) {
		
		HttpResponse httpResponse = executeGZippedPostRequest(data, LOAD_BALANCER_SERVER_END_CALL, null, false);
		
		int responseCode = -1;
		
		boolean isSuccessfulEndcall = false;

		try {
			/* Checking response */
			responseCode = httpResponse.getStatusLine().getStatusCode();

			if (responseCode == RESPONSE_STATUS_OK) {
				isSuccessfulEndcall = true;
			}

		} catch (Exception e) {
			
			Log.e(TAG, "server response is not OK");
		}
		
		return isSuccessfulEndcall;

	}

	/**
	 * Builds the JSON object of a single in-call snapshot.
	 */
    private static JSONObject buildJsonSnapshot(CallLog.CallSnapshot callSnapshot, Context context, 
				String callUuid) throws OutOfMemoryError {
		
		// Stays null when the text built below fails to parse, and is returned that way.
		JSONObject mJsonAnswer = null;	
		// The cast requires that the given context belongs to a RalnonexApplication.
		RalnonexApplication applicationContext = (RalnonexApplication) context.getApplicationContext();

		// The snapshot is assembled as text with unquoted keys, which Android's JSON parser
		// accepts. Every value is wrapped in quotes, so fields such as channel, rx and tri are
		// parsed back as strings.
		StringBuilder snapshotJson = new StringBuilder();
		
		String userId = applicationContext.getUserId_2();
		if (userId == null) {
			userId = "";
		}
		
		/* Preparing the call details */
		snapshotJson.append("{format_version: \"" + JSON_FORMAT_VERSION + "\"");
		snapshotJson.append(",cid:" + "\"" + callUuid + "\"");
		snapshotJson.append(",time:" + "\"" + System.currentTimeMillis() + "\"");
		snapshotJson.append(",imei:" + "\"" + ServerUpdaterUtil.getUserIMEI(context) + "\"");
		snapshotJson.append(",model:" + "\"" + ServerUpdaterUtil.getModel() + "\"");
		snapshotJson.append(",device_type:" + "\"" + "Android" + "\"");
		snapshotJson.append(",os_version:" + "\"" + ServerUpdaterUtil.getOSVersion() + "\"");
		snapshotJson.append(",baseband_version:" + "\"" + ServerUpdaterUtil.getBaseband() + "\"");
		snapshotJson.append(",app_version:" + "\"" + ServerUpdaterUtil.getAppVersion(context) + "\"");
		snapshotJson.append(",network_type:" + "\"" + callSnapshot.networkType + "\"");
		snapshotJson.append(",audio_output_type:" + "\"" + callSnapshot.audioRoute + "\"");
		snapshotJson.append(",audio_output_description:" + "\"" + 0 + "\"");
		snapshotJson.append(",band:" + "\"" + Algorithm.channelBand3G(callSnapshot.channel) + "\"");
		snapshotJson.append(",channel:" + "\"" + callSnapshot.channel + "\"");
		snapshotJson.append(",rx:" + "\"" + callSnapshot.rssi + "\"");
		snapshotJson.append(",tri:" + "\"" + callSnapshot.tri + "\"");
		snapshotJson.append(",eci0:" + "\"" + -1 + "\"");
		snapshotJson.append(",proximity:" + "\"" + callSnapshot.proximity + "\"");
		snapshotJson.append(",orientation:" + "\"" + "unknown" + "\"");
		snapshotJson.append(",color:" + "\"" + callSnapshot.color + "\"");
		snapshotJson.append(",accuracy:" + "\"" + callSnapshot.accuracy + "\"");
		snapshotJson.append(",speed:" + "\"" + callSnapshot.speed + "\"");
		snapshotJson.append(",mcc:" + "\"" + ServerUpdaterUtil.getMCC(context) + "\"");
        snapshotJson.append(",mnc:" + "\"" + ServerUpdaterUtil.getMNC(context) + "\"");
        snapshotJson.append(",max_volume:" + "\"" + callSnapshot.max_volume + "\"");
        snapshotJson.append(",in_call_volume:" + "\"" + callSnapshot.volume + "\"");
        snapshotJson.append(",user_id:" + "\"" + userId + "\"}");            
        
        
        try {
            // call first the constructor JSONObject(String source),
            // This will parse nested JSONObjects
            mJsonAnswer = new JSONObject(snapshotJson.toString());

            // creating the location object in order to write it to file as:
            // {"lon":"103","lat":"1"}
            JSONObject location = new JSONObject();
            // lon and lat go through JSONObject.put rather than the text, so they keep the type of
            // the snapshot fields instead of becoming strings.
            location.put("lon", callSnapshot.lon);
            location.put("lat", callSnapshot.lat);
            mJsonAnswer.put("location", location);

        } catch (JSONException e) {
        }
	    
		return mJsonAnswer;
	}

	

	/**
     * Generate data for the given call log.
     * 
     * @param callUuid
     * @param callLog
     * @param context
     * @return the JSON objects of the call's snapshots. 
     */
    private static ArrayList<JSONObject> getInCallSnapshots(String callUuid, CallLog callLog, Context context) {
        // Samples the CallLog from start time to end time, both included, at a step chosen from
        // the call length, and converts each found snapshot to JSON. A miss advances the time by
        // 2000 ms and records nothing. An exception while building a snapshot is reported and ends
        // sampling, keeping the snapshots built so far. If the end precedes the start, the list
        // comes back empty.
        int practicalSnapshotInterval;
        Log.i(TAG, "getInCallSnapshots");
        long callStartTime = callLog.getCallStartTime();
        long callEndTime = callLog.getCallEndTime();

        Log.d(TAG, "call start : " + callStartTime);
        Log.d(TAG, "call end : " + callEndTime);

        // Both times are in milliseconds, and the difference is narrowed to int for the step
        // arithmetic.
        int wholeCallDuration = (int) (callEndTime - callStartTime);

        // For a 120000 ms call, 120000 / 3 gives 40000, so samples are taken at 0, 40000, 80000
        // and 120000 ms after start.
        if (wholeCallDuration < MINIMAL_FULL_CALL_TIME) {
            // At least 1 ms, or a call under 3 ms would loop forever below.
            practicalSnapshotInterval = Math.max(1, wholeCallDuration / MINIMUM_SNAPSHOT_PER_CALL);
        } else if (wholeCallDuration > MAXIMAL_FULL_CALL_TIME) {
            // For a 1800000 ms call, 1800000 / 15 gives 120000 ms steps and sixteen sample times.
            practicalSnapshotInterval = wholeCallDuration / MAXIMUM_SNAPSHOTS;
        } else {
            practicalSnapshotInterval = SNAPSHOTS_INTERVAL;
        }

        Log.i(TAG, "practicalSnapshotInterval=" + practicalSnapshotInterval
                + ", wholeCallDuration=" + wholeCallDuration);

        ArrayList<JSONObject> callSnapshotsObject = new ArrayList<JSONObject>();

        long currentSnapshotTime = callLog.getCallStartTime();
        Log.i(TAG, "currentSnapshotTime=" + currentSnapshotTime);

        // The end time is read again on each pass and the test is inclusive, so a sample exactly
        // at the end time is taken.
        while (currentSnapshotTime <= callLog.getCallEndTime()) {
            Log.i(TAG, "currentSnapshotTime=" + currentSnapshotTime);
            CallLog.CallSnapshot callSnapshot = callLog.getCallSnapshot(currentSnapshotTime);
            // A miss does not use up a step, so each miss shifts all later sample times by 2000
            // ms.
            if (callSnapshot == null) {
                Log.e(TAG, "snapshot is null, time=" + currentSnapshotTime);
                // there is a snapshot miss. in order not to lose the entire
                // call data, move on by 2 seconds only
                currentSnapshotTime += 2 * 1000;
            } else {
                Log.i(TAG, "there is snapshot");
                try {
                    callSnapshotsObject
                            .add(buildJsonSnapshot(callSnapshot, context,
                                    callUuid));
                } catch (Exception e) {
                    // The map labels the failure and is sent along with the exception through the
                    // crash reporting handler.
                    HashMap<String, String> errors = new HashMap<String, String>();
                    errors.put("Exeption", "OutOfMemoryError");
                    BugSenseHandler.sendExceptionMap(errors, e);
                    // Breaking keeps the list built so far, so the caller still gets the earlier
                    // snapshots.
                    break;
                }
                // The step is added only after a hit, so it measures the distance from the last
                // snapshot that was found.
                currentSnapshotTime += practicalSnapshotInterval;
            }
        }

        Log.d(TAG, "reached call end time");

        return callSnapshotsObject;
    }

	/**
	 * Samples the call under the caller's callUuid, joins the snapshot objects one per line and
	 * posts them at once. An empty list returns false without contacting the server. Unlike
	 * writeEndcallFile, nothing is written to the cache.
	 */
	public static boolean updateInCall(CallLog callLog, String callUuid, Context context) {
		
	    ArrayList<JSONObject> inCallSnapshots = getInCallSnapshots(callUuid, callLog, context);

	    StringBuffer buildJson = new StringBuffer();
        int numInCallSnapshots = inCallSnapshots.size();
        if (numInCallSnapshots == 0) {
            Log.e(TAG, "in call data empty");
            return false;
        }
        for (int i = 0; i < numInCallSnapshots - 1; i++) {
            JSONObject jsonObject = inCallSnapshots.get(i);
            
            buildJson.append(jsonObject.toString() + "\n");
        }
        
        buildJson.append(inCallSnapshots.get(numInCallSnapshots - 1));
        
        
        return updateInCall(buildJson.toString());
		}
		
	
	/**
	 * Posts newline-joined snapshot text without a token and returns true only for a 200 reply. A
	 * null response and a missing status line are checked explicitly, so this overload does not
	 * throw on either.
	 */
	public static boolean updateInCall(String data) {
		
		HttpResponse httpResponse = executeGZippedPostRequest(data, LOAD_BALANCER_SERVER_IN_CALL, null, false);
		
		if (httpResponse != null) {
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine != null) {
				if (statusLine.getStatusCode() == RESPONSE_STATUS_OK) {
					Log.d(TAG, "Server responses 200 OK - in call");
					return true;
				}
				Log.e(TAG, "server response code - in call" + statusLine.getStatusCode());
			}
		}

		Log.i(TAG, "server response is not OK - in call");
		handleServerErrorResponse(httpResponse);
		return false;
	}


    /**
     * Fetches tips for the device language with GET and returns the data.tips array. Returns null
     * on any non-200 reply, a null response or a parse error.
     */
    public static JSONArray getTips() {
        Log.i(TAG, "get tips");

        // getISO3Language gives a three-letter code such as "eng", so the query becomes
        // "?language=eng&num=2".
        String language = Locale.getDefault().getISO3Language();
        Log.i(TAG, "device language: " + language);
        
        String urlString = LOAD_BALANCER_SERVER_TIPS;
        
        urlString += "?" + "language=" + language;
        urlString += "&" + "num=2";
        
        Log.i(TAG, "get tips url: " + urlString);
        
        HttpResponse httpResponse = null;
        try {
            httpResponse = executeGetRequest(urlString);
            int responseCode = httpResponse.getStatusLine().getStatusCode(); 
            if (responseCode == RESPONSE_STATUS_OK) {
                String bodyString = AppServer.getStringResponseData(httpResponse);               
                Log.i(TAG, "tips body: " + bodyString);
                JSONTokener tokener = new JSONTokener(bodyString);
                JSONObject completeJsonObject = ((JSONObject) tokener.nextValue());               
                JSONArray rtnTips = completeJsonObject.getJSONObject("data").getJSONArray("tips");        
                return rtnTips;
            } else {
                Log.d(TAG, "getting tips server response not ok");
            }
        } catch (Exception e) {

        }
        return null;  
    }
	/**
	 * Returns the status code, or 0 when the response or its status line is missing, so callers
	 * can compare the result with 200 without their own null checks.
	 */
	public static int getResponseCode(HttpResponse response) {
		if (response == null) {
			return 0;
		}
		
		StatusLine statusLine = response.getStatusLine();
		
		if (statusLine == null) {
			return 0;
		}
		
		return statusLine.getStatusCode();
	}

	
}
