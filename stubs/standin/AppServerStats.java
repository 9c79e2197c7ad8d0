/*
 * The call part of the app server stand-in (AppServerStandIn): keeps the calls uploaded through
 * endcall.php and their snapshots from incall.php, and computes from the last week of calls the
 * statistics that info.php and contacts.php return. Red time is red exposure with the phone at
 * the ear (red_absorbed_earpiece_time, as the app counts its own), saved time the red time spent
 * away from the ear; the answers are in whole minutes, rounded up as the app rounds its own.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServerStats {

	static final long WEEK = 7 * 24 * 3600 * 1000L;

	/** One call as endcall.php reported it; periods in seconds. */
	public static class Call {
		public final JSONObject data;
		/** The caller's user id, or null for a phone nobody is signed in on. */
		public final String user;
		public final long time;
		public final int talk, red, saved;

		public Call(JSONObject data, String user) throws JSONException {
			this.data = data;
			this.user = user;
			time = data.optLong("time", AppServerStandIn.now());
			talk = data.getInt("talk_time");
			red = data.getInt("red_absorbed_earpiece_time");
			saved = Math.max(0, data.getInt("red_time") - red);
		}
	}

	/** By call id (cid); a call sent again replaces the first. */
	public static final Map<String, Call> calls = new LinkedHashMap<String, Call>();
	/** The in-call snapshots by call id. */
	public static final Map<String, List<JSONObject>> snapshots = new LinkedHashMap<String, List<JSONObject>>();

	static JSONObject endCall(JSONObject data, String user) throws JSONException {
		Call call = new Call(data, user);
		if (data.getString("cid").isEmpty() || call.talk < 0 || call.red < 0) {
			throw new AppServerStandIn.Refusal(400, "no cid or a negative period");
		}
		calls.put(data.getString("cid"), call);
		return AppServerStandIn.data("resval", "ok");
	}

	/** One JSON object a line. */
	static JSONObject inCall(String text) throws JSONException {
		Map<String, List<JSONObject>> received = new LinkedHashMap<String, List<JSONObject>>();
		for (String line : text.split("\n")) {
			JSONObject snapshot = new JSONObject(line);
			String cid = snapshot.getString("cid");
			if (!received.containsKey(cid)) {
				received.put(cid, new ArrayList<JSONObject>());
			}
			received.get(cid).add(snapshot);
		}
		snapshots.putAll(received);
		return AppServerStandIn.data("resval", "ok");
	}

	/** A user's last week in minutes: talk, red and saved time. */
	static int[] week(String user) {
		int[] seconds = new int[3];
		for (Call call : calls.values()) {
			if (user.equals(call.user) && call.time > AppServerStandIn.now() - WEEK) {
				seconds[0] += call.talk;
				seconds[1] += call.red;
				seconds[2] += call.saved;
			}
		}
		for (int i = 0; i < 3; i++) {
			seconds[i] = (seconds[i] + 59) / 60;
		}
		return seconds;
	}

	/** The general statistics of a group of contacts (family or friends). */
	static JSONObject general(List<AppServerStandIn.User> group) throws JSONException {
		int talk = 0, red = 0, saved = 0;
		for (AppServerStandIn.User user : group) {
			int[] week = week(user.id);
			talk += week[0];
			red += week[1];
			saved += week[2];
		}
		int members = Math.max(group.size(), 1);
		return new JSONObject().put("avg_talk_time", talk / members).put("avg_red_time", red / members)
				.put("total_saving_time", saved).put("total_talk_time", talk);
	}

	/**
	 * Everyone's exposure on this network last week: red time per talk time over all calls. The
	 * threshold, the exposure that counts as high and fills a whole bar, is twice that.
	 */
	static JSONObject info(int mcc, int mnc) throws JSONException {
		long talk = 0, red = 0;
		for (Call call : calls.values()) {
			if (call.data.optInt("mcc") == mcc && call.data.optInt("mnc") == mnc
					&& call.time > AppServerStandIn.now() - WEEK) {
				talk += call.talk;
				red += call.red;
			}
		}
		double exposure = talk == 0 ? 0 : (double) red / talk;
		return AppServerStandIn.data("weekly_red_time", exposure, "red_threshold", 2 * exposure);
	}
}
