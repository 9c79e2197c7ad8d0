// Stand-in for the Facebook SDK 3.0 Graph API request (com.facebook.Request).
// No server is contacted. An open session is needed (else an OAuthException error). "me" and
// "me/friends" are answered from facebook-user.json next to this class (its "me" object and
// "friends" list, cut down to the asked "fields" plus "id"); a "me/feed" POST needs the
// publish_actions permission, is recorded in FEED_POSTS and answered with a new post id.
// executeBatchAsync runs the requests and their callbacks on a background thread;
// executeAndWait runs them on the calling thread.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	/** The parameters of every feed post made. */
	public static final List<Bundle> FEED_POSTS = Collections.synchronizedList(new ArrayList<Bundle>());

	private static final AtomicLong lastPostId = new AtomicLong(System.currentTimeMillis());

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public static Response executeAndWait(Request request) {
		Response response = request.answer();
		if (request.callback != null) {
			request.callback.onCompleted(response);
		}
		return response;
	}

	public static void executeBatchAsync(final Request... requests) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests) {
					executeAndWait(request);
				}
			}
		});
	}

	private Response answer() {
		if (session == null || !session.isOpened()) {
			return error("OAuthException", "An open session is required");
		}
		try {
			JSONObject settings = readSettings();
			JSONObject me = settings.getJSONObject("me");
			String fields = parameters.getString("fields");
			if (httpMethod == HttpMethod.GET && graphPath.equals("me")) {
				return answer(select(me, fields));
			}
			if (httpMethod == HttpMethod.GET && graphPath.equals("me/friends")) {
				JSONArray friends = settings.getJSONArray("friends");
				JSONArray data = new JSONArray();
				for (int i = 0; i < friends.length(); i++) {
					data.put(select(friends.getJSONObject(i), fields));
				}
				return answer(new JSONObject().put("data", data));
			}
			if (httpMethod == HttpMethod.POST && graphPath.equals("me/feed")) {
				if (!session.permissions.contains("publish_actions")) {
					return error("OAuthException", "publish_actions permission is required");
				}
				FEED_POSTS.add(new Bundle(parameters));
				return answer(new JSONObject().put("id", me.getString("id") + "_" + lastPostId.incrementAndGet()));
			}
			return error("GraphMethodException", "Unsupported " + httpMethod + " request: " + graphPath);
		} catch (IOException e) {
			return error("IOException", e.getMessage());
		} catch (JSONException e) {
			return error("JSONException", e.getMessage());
		}
	}

	private static Response answer(JSONObject json) {
		return new Response(new GraphObject(json), null);
	}

	private static Response error(String type, String message) {
		return new Response(null, new FacebookRequestError(type, message));
	}

	// Keeps "id" and the comma-separated fields; no fields keeps everything.
	private static JSONObject select(JSONObject source, String fields) throws JSONException {
		JSONObject result = new JSONObject().put("id", source.get("id"));
		Iterator<String> names = fields != null ? Arrays.asList(fields.split(",")).iterator() : source.keys();
		while (names.hasNext()) {
			String name = names.next().trim();
			if (source.has(name)) {
				result.put(name, source.get(name));
			}
		}
		return result;
	}

	private static JSONObject readSettings() throws IOException, JSONException {
		InputStream in = Request.class.getResourceAsStream("facebook-user.json");
		if (in == null) {
			throw new IOException("facebook-user.json is not on the class path");
		}
		StringBuilder text = new StringBuilder();
		try (Reader reader = new InputStreamReader(in, "UTF-8")) {
			char[] buffer = new char[4096];
			for (int n; (n = reader.read(buffer)) != -1;) {
				text.append(buffer, 0, n);
			}
		}
		return new JSONObject(text.toString());
	}
}
