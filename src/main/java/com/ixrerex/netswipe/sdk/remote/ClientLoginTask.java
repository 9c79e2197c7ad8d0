/*
 * Runs one step of the remote manager's task chain off the main thread. It posts the merchant API
 * token and secret as a UTF-8 form to an address built around RemoteManager.serverUrl, and treats
 * a JSON reply whose status is empty as a successful login. On success, onPostExecute pops and
 * executes the next queued task, so the queued tasks run one after another. On failure the chain
 * stops, and the error goes to manager.handleError unless the manager was stopped or this task was
 * cancelled.
 */
package com.ixrerex.netswipe.sdk.remote;

import android.os.AsyncTask;

import com.ixrerex.netswipe.sdk.enums.RemoteCallState;
import com.ixrerex.netswipe.sdk.util.codec.StringDecoder;
import com.ixrerex.netswipe.sdk.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class ClientLoginTask extends AsyncTask<Void, Void, Boolean> {
	final RemoteManager manager;

	ClientLoginTask(RemoteManager manager) {
		this.manager = manager;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		startNextTask(success);
	}

	/**
	 * The chain continues only on a true result with a non-empty queue. Clearing stopped before
	 * executing lets the next task report its errors again.
	 */
	protected void startNextTask(final Boolean success) {
		if (success != null && success.booleanValue()
				&& !manager.taskQueue.isEmpty()) {
			manager.stopped = false;
			manager.currentTask = manager.taskQueue.pop();
			manager.currentTask.execute(new Void[0]);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpPost httpPost;
		final HttpResponse httpResponse;
		final List<NameValuePair> nameValuePairs;
		final String resp;
		final JSONObject jsObj;
		final String errorStatus;

		manager.state = RemoteCallState.CLIENT_LOGIN_CALL_PENDING;

		try {
			httpPost = new HttpPost(StringDecoder.decode(new byte[] {},
					-2501886002573854064L)
					+ RemoteManager.serverUrl
					+ StringDecoder.decode(new byte[] {},-6928093625250480096L));
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("merchantApiToken",
					manager.merchantApiToken));
			nameValuePairs.add(new BasicNameValuePair("merchantApiSecret",
					manager.merchantApiSecret));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			httpResponse = manager.httpClient.execute(httpPost);
			resp = EntityUtils.toString(httpResponse.getEntity());
			jsObj = new JSONObject(resp);
			errorStatus = jsObj.getString("status");
			Logger.log("RemoteManager", "CLIENT_LOGIN_CALL got response: " + errorStatus);

			// Any non-empty status counts as failure, and the reply's errorMsg becomes the message
			// passed to handleError.
			if (!errorStatus.equals(""))
				throw new Exception(jsObj.getString("errorMsg"));

			manager.state = RemoteCallState.CLIENT_LOGIN_CALL_FINISHED;
		} catch (final Exception e) {
			// Errors after a stop or cancel are dropped, but false is still returned, so no
			// further task starts.
			if (!manager.stopped && !isCancelled()) {
				manager.handleError(e);
			}
			return false;
		}

		return true;
	}
}
