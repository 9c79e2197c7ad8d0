/*
 * Asks a load balancer for the server address that later tasks use and stores it in the static
 * RemoteManager.serverUrl. The plain-text reply must start with redirect=. The rest of the reply,
 * with -http inserted before its first dot, becomes the server URL. On success, control passes to
 * the next queued task, as in the other remote tasks.
 */
package com.ixrerex.netswipe.sdk.remote;

import android.os.AsyncTask;

import com.ixrerex.netswipe.sdk.enums.RemoteCallState;
import com.ixrerex.netswipe.sdk.util.codec.StringDecoder;
import com.ixrerex.netswipe.sdk.util.log.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

class LoadBalancerTask extends AsyncTask<Void, Void, Boolean> {
	final RemoteManager manager;

	LoadBalancerTask(RemoteManager manager) {
		this.manager = manager;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		startNextTask(success);
	}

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
		final HttpGet httpGet;
		final HttpResponse httpResponse;
		final String resp;

		try {
			// When no load balancer URL is set, a decoded built-in address is used and written
			// back to the static field, so later runs reuse it.
			if (RemoteManager.loadBalancerUrl == null
					|| RemoteManager.loadBalancerUrl.equals(""))
				RemoteManager.loadBalancerUrl = StringDecoder.decode(new byte[] {},
						8881437810645211438L);
			httpGet = new HttpGet(RemoteManager.loadBalancerUrl);
			httpResponse = manager.httpClient.execute(httpGet);
			resp = EntityUtils.toString(httpResponse.getEntity());
			Logger.log("RemoteManager", "LOAD_BALANCER_CALL got response: " + resp);
			if (!resp.startsWith("redirect="))
				throw new Exception("Could not parse loadbalancer response");

			RemoteManager.serverUrl = resp.substring("redirect=".length());
			// Insert "-http" in front of the first dot of the redirect host
			RemoteManager.serverUrl = new StringBuffer(RemoteManager.serverUrl).insert(RemoteManager.serverUrl.indexOf("."), "-http").toString();

			manager.state = RemoteCallState.LOAD_BALANCER_CALL_FINISHED;
		} catch (final Exception e) {
			e.printStackTrace();
			if (!manager.stopped && !isCancelled())
				manager.handleError(e);
			return false;
		}

		return true;
	}
}
