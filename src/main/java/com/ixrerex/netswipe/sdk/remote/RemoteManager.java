package com.ixrerex.netswipe.sdk.remote;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.ixrerex.netswipe.sdk.enums.RemoteCallState;
import com.ixrerex.netswipe.sdk.util.log.Logger;

import java.util.Stack;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs the backoffice reading of one captured card image: load balancer, client login, then the
 * OCR scan with its polling. Each task starts the next one when it succeeds.
 */
public class RemoteManager {
	static String serverUrl;
	static String loadBalancerUrl;

	final Stack<AsyncTask<Void, Void, Boolean>> taskQueue = new Stack<AsyncTask<Void, Void, Boolean>>();
	AsyncTask<Void, Void, Boolean> currentTask;
	volatile boolean stopped;
	volatile RemoteCallState state;
	final String merchantApiToken;
	final String merchantApiSecret;
	final HttpClient httpClient;
	final Context context;
	/**
	 * The SDK asks for no location, so the scan request sends "0" for both coordinates.
	 */
	Location location;
	final byte[] imageData;
	final RemoteCallback callback;

	public RemoteManager(Context context, String merchantApiToken, String merchantApiSecret,
						 byte[] imageData, RemoteCallback callback) {
		this.context = context;
		this.merchantApiToken = merchantApiToken;
		this.merchantApiSecret = merchantApiSecret;
		this.imageData = imageData;
		this.callback = callback;

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		this.httpClient = new DefaultHttpClient(params);
	}

	/**
	 * Pushed in reverse, so they pop in call order.
	 */
	public void start() {
		taskQueue.push(new OcrScanTask(this));
		taskQueue.push(new ClientLoginTask(this));
		taskQueue.push(new LoadBalancerTask(this));
		stopped = false;
		currentTask = taskQueue.pop();
		currentTask.execute(new Void[0]);
	}

	/**
	 * Results and errors after this are dropped by the tasks.
	 */
	public void stop() {
		stopped = true;
		taskQueue.clear();
		if (currentTask != null) {
			currentTask.cancel(true);
		}
	}

	void handleError(Exception e) {
		Logger.log("RemoteManager", "call failed in state " + state + ": " + e);
		callback.onError(e);
	}
}
