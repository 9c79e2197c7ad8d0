/*
 * Stand-in for the app's own server (https://appserver.example/, https://appserver.service.example/
 * and https://appserver.vendor.example/), which can't be had. It serves HTTPS on 127.0.0.1:443 with
 * the key pair in stubs/appserver.p12 (the hosts file stubs/hosts maps the three names there) and
 * does the server's work in memory: users, devices, sign-in tokens, invitations and contacts
 * between users, and the push messages (through PushService) that tell a user of an invitation or
 * its acceptance; the uploaded calls and the statistics made from them are in AppServerStats.
 * start() begins with an empty server; the public collections show what it holds.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServerStandIn {

	/** A token lasts this long; a call with an older one gets 403 and a new token. */
	static final long TOKEN_LIFETIME = 24 * 3600 * 1000L;
	/** How far the server's clock is ahead of the phone's: time passed for the tokens. */
	public static long clockAheadMillis;
	/** The post-call share policy (getSharePolicy.php) a new user gets. */
	public static String defaultSharePolicy = "Share_Invite_Post_Feedback";

	public static class User {
		public final String id;
		public String email, name, gender, password = "", photoUrl = "", pushRegId;
		public String sharePolicy = defaultSharePolicy;
		public boolean subscribed = true;
		/** The phone's account emails sent at sign-up; they name the user too. */
		public final Set<String> secondaryEmails = new HashSet<String>();

		public User(String id) {
			this.id = id;
		}

		boolean isNamed(String key) {
			return id.equals(key) || key.equalsIgnoreCase(email) || secondaryEmails.contains(key);
		}
	}

	public static class Device {
		public final String imei;
		/** The last device block (newdevice, skip or newuser). */
		public JSONObject info;
		public boolean skipped;
		/** The user signed in on it, or null. */
		public String user;

		Device(String imei) {
			this.imei = imei;
		}
	}

	/** From a user to a user id or an email address; type "family" or "friend". Gone once answered. */
	public static class Invitation {
		public final String from, to, type;

		public Invitation(String from, String to, String type) {
			this.from = from;
			this.to = to;
			this.type = type;
		}
	}

	/** Two users in each other's family or friends. */
	public static class Contact {
		public final String user1, user2, type;

		public Contact(String user1, String user2, String type) {
			this.user1 = user1;
			this.user2 = user2;
			this.type = type;
		}
	}

	/** A signed-in user on a phone. */
	public static class Session {
		public final String token, user, imei;
		public final long expires = now() + TOKEN_LIFETIME;

		Session(String token, String user, String imei) {
			this.token = token;
			this.user = user;
			this.imei = imei;
		}
	}

	/** An answer other than 200, with its body. */
	static class Refusal extends RuntimeException {
		final int status;
		final JSONObject body;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
			body = new JSONObject();
			try {
				body.put("error", message);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		/** 403 with a new token, or "invalid" when there is no session to renew. */
		Refusal(String token) throws JSONException {
			super("token");
			status = 403;
			body = data("token", token);
		}
	}

	public static final Map<String, User> users = new LinkedHashMap<String, User>();
	public static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	public static final List<Invitation> invitations = new ArrayList<Invitation>();
	public static final List<Contact> contacts = new ArrayList<Contact>();
	/** Push registration ids received. */
	public static final Set<String> pushRegIds = new LinkedHashSet<String>();
	/** Mail the server sent, as "address: subject". */
	public static final List<String> mails = new ArrayList<String>();
	/** By token. */
	public static final Map<String, Session> sessions = new HashMap<String, Session>();

	private static final String MAIN = "appserver.example";
	private static final Map<String, String> HOSTS = new HashMap<String, String>();
	static {
		for (String page : new String[] { "endcall", "incall", "newdevice", "skip", "newuser", "login", "logout",
				"forgotpassword", "getSharePolicy", "invite", "accept", "ignore", "info", "contacts", "contactlist" }) {
			HOSTS.put("/" + page + ".php", MAIN);
		}
		for (String page : new String[] { "c2dm_reg", "updatename", "updategender" }) {
			HOSTS.put("/" + page + ".php", "appserver.service.example");
		}
		HOSTS.put("/resubscribe.php", "appserver.vendor.example");
	}

	private static HttpsServer server;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		for (Map<?, ?> map : new Map<?, ?>[] { users, devices, sessions, AppServerStats.calls, AppServerStats.snapshots }) {
			map.clear();
		}
		clockAheadMillis = 0;
		invitations.clear();
		contacts.clear();
		pushRegIds.clear();
		mails.clear();
		try {
			char[] password = "standin".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream resource = AppServerStandIn.class.getResourceAsStream("/appserver.p12");
			try (InputStream in = resource != null ? resource : new FileInputStream("stubs/appserver.p12")) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/", AppServerStandIn::handle);
			server.setExecutor(Executors.newSingleThreadExecutor(runnable -> {
				Thread thread = new Thread(runnable, "app server stand-in");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		} catch (GeneralSecurityException | IOException e) {
			server = null;
			throw new IllegalStateException("app server stand-in: " + e, e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			((ExecutorService) server.getExecutor()).shutdownNow();
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject reply;
		try {
			synchronized (AppServerStandIn.class) {
				reply = answer(exchange);
			}
		} catch (Refusal refusal) {
			status = refusal.status;
			reply = refusal.body;
		} catch (JSONException | IOException | RuntimeException e) {
			status = 400;
			reply = new Refusal(400, "bad request: " + e.getMessage()).body;
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		if (!host.equals(HOSTS.get(path))) {
			throw new Refusal(404, "no " + path + " on " + host);
		}
		String method = path.equals("/getSharePolicy.php") ? "GET" : "POST";
		if (!method.equals(exchange.getRequestMethod())) {
			throw new Refusal(405, path + " takes " + method);
		}
		if (method.equals("GET")) {
			return sharePolicy(AdNetworkServer.parse(String.valueOf(exchange.getRequestURI().getRawQuery())));
		}
		InputStream in = exchange.getRequestBody();
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		String text = new String(AdNetworkServer.read(in), StandardCharsets.UTF_8);
		if (path.equals("/incall.php")) {
			return AppServerStats.inCall(text);
		}
		JSONObject body = new JSONObject(text);
		User user;
		Device device;
		switch (path) {
		case "/newdevice.php":
		case "/skip.php":
			device = device(body.getString("imei"));
			device.info = body;
			device.skipped |= path.equals("/skip.php");
			return data("resval", "ok");
		case "/newuser.php":
			return newUser(body);
		case "/login.php":
			user = users.get(body.getString("user_id"));
			if (user == null || user.password.isEmpty() || !user.password.equals(body.getString("password"))) {
				return data("resval", "invalid");
			}
			return data("resval", user.name, "token", signIn(user, body.getString("imei")), "gender", user.gender);
		case "/forgotpassword.php":
			user = find(body.getString("user_id"));
			if (user == null || user.password.isEmpty()) {
				return data("resval", "invalid");
			}
			mails.add(user.email + ": password reset");
			return data("resval", "ok");
		case "/endcall.php":
			user = find(body.optString("user_id"));
			device = devices.get(body.optString("imei"));
			return AppServerStats.endCall(body, user != null ? user.id : device != null ? device.user : null);
		case "/c2dm_reg.php":
			// a phone nobody is signed in on sends no user_id
			user = users.get(body.optString("user_id"));
			if (body.has("user_id") && user == null) {
				throw new Refusal(404, "no such user");
			}
			pushRegIds.add(nonEmpty(body.getString("reg_id")));
			if (user != null) {
				user.pushRegId = body.getString("reg_id");
			}
			return data("resval", "ok");
		}
		Session session = authenticate(exchange, body);
		user = users.get(session.user);
		switch (path) {
		case "/logout.php":
			sessions.remove(session.token);
			device(session.imei).user = null;
			return data("resval", "ok");
		case "/updatename.php":
			user.name = nonEmpty(body.getString("name").trim());
			return data("resval", "ok");
		case "/updategender.php":
			user.gender = oneOf(body.getString("gender"), "he", "she");
			return data("resval", "ok");
		case "/resubscribe.php":
			user.subscribed = oneOf(body.getString("status"), "active", "unsubscribe").equals("active");
			return data("resval", "ok");
		case "/invite.php":
			return invite(user, oneOf(body.getString("type"), "family", "friend"), body.getJSONArray("contacts"));
		case "/contactlist.php":
			JSONArray given = body.getJSONArray("contacts"), found = new JSONArray();
			for (int i = 0; i < given.length(); i++) {
				User other = find(given.getString(i));
				if (other != null && other != user) {
					found.put(given.getString(i));
				}
			}
			return data("tkn_contacts", found);
		case "/accept.php":
		case "/ignore.php":
			return answerInvitation(user, body.getString("friend"), path.equals("/accept.php"));
		case "/info.php":
			return AppServerStats.info(body.getInt("mcc"), body.getInt("mnc"));
		default:
			return contacts(user);
		}
	}

	private static JSONObject newUser(JSONObject body) throws JSONException {
		String id = nonEmpty(body.getString("user_id").trim());
		String email = nonEmpty(body.getString("email").trim());
		String password = body.getString("password");
		String gender = oneOf(body.getString("gender"), "he", "she");
		User user = users.get(id);
		// An empty password is an account signed in elsewhere (Facebook): made, or brought up to date.
		if (user != null && (!password.isEmpty() || !user.password.isEmpty())) {
			return data("resval", "exists");
		}
		for (User other : users.values()) {
			if (!password.isEmpty() && other.isNamed(email)) {
				return data("resval", other.password.isEmpty() ? "caught" : "exists");
			}
		}
		if (user == null) {
			user = new User(id);
			users.put(id, user);
		}
		user.email = email;
		user.password = password;
		user.name = body.getString("name");
		user.gender = gender;
		user.photoUrl = body.optString("photoUrl");
		JSONArray secondary = body.optJSONArray("sec_emails");
		for (int i = 0; secondary != null && i < secondary.length(); i++) {
			user.secondaryEmails.add(secondary.getString(i));
		}
		String imei = body.getString("imei");
		device(imei).info = body;
		return data("resval", "ok", "token", signIn(user, imei));
	}

	/** The user's invitations (invite.php) of the users or addresses, as "family" or "friend". */
	public static synchronized JSONObject invite(User user, String type, JSONArray to) throws JSONException {
		int sent = 0;
		for (int i = 0; i < to.length(); i++) {
			String key = to.getString(i).trim();
			User other = find(key);
			if (key.isEmpty() || other == user || (other != null && contactOf(user, other) != null)) {
				continue;
			}
			boolean invited = false;
			for (Invitation invitation : invitations) {
				invited |= invitation.from.equals(user.id) && (other != null ? other.isNamed(invitation.to) : key.equals(invitation.to));
			}
			if (!invited) {
				invitations.add(new Invitation(user.id, other != null ? other.id : key, type));
				if (other == null && key.contains("@")) {
					mails.add(key + ": invitation from " + user.name);
				} else if (other != null) {
					push(other, type + "_invite", user);
				}
				sent++;
			}
		}
		return data("resval", "ok", "sent", sent);
	}

	private static JSONObject answerInvitation(User user, String friend, boolean accept) throws JSONException {
		Invitation answered = null;
		for (Invitation invitation : invitations) {
			User from = users.get(invitation.from);
			if (user.isNamed(invitation.to) && from != null && from.isNamed(friend)) {
				answered = invitation;
			}
		}
		if (answered == null) {
			throw new Refusal(404, "no invitation from " + friend);
		}
		invitations.remove(answered);
		if (!accept) {
			return data("resval", "ok");
		}
		final User other = users.get(answered.from);
		invitations.removeIf(invitation -> invitation.from.equals(user.id) && other.isNamed(invitation.to));
		contacts.add(new Contact(other.id, user.id, answered.type));
		push(other, answered.type + "_accept", user);
		int[] week = AppServerStats.week(other.id);
		return data("name", other.name, "total_talk_time", week[0], "total_red_time", week[1]);
	}

	/** A push message (C2DM) of the type from one user to the phone the other registered. */
	private static void push(User to, String type, User from) throws JSONException {
		PushService.send(to.pushRegId, new JSONObject().put("message_type", type).put("name", from.name).toString());
	}

	private static JSONObject contacts(User user) throws JSONException {
		JSONArray list = new JSONArray(), pending = new JSONArray(), invited = new JSONArray();
		List<User> family = new ArrayList<User>(), friends = new ArrayList<User>();
		for (User other : users.values()) {
			Contact contact = contactOf(user, other);
			if (contact != null) {
				(contact.type.equals("family") ? family : friends).add(other);
				int[] week = AppServerStats.week(other.id);
				list.put(person(other.id, other.name, contact.type).put("photoUrl", other.photoUrl)
						.put("total_talk_time", week[0]).put("total_red_time", week[1]));
			}
		}
		for (Invitation invitation : invitations) {
			User from = users.get(invitation.from), to = find(invitation.to);
			if (from == user) {
				pending.put(person(to != null ? to.id : invitation.to, to != null ? to.name : invitation.to,
						invitation.type).put("photoUrl", to != null ? to.photoUrl : ""));
			} else if (from != null && user.isNamed(invitation.to)) {
				invited.put(person(from.id, from.name, invitation.type));
			}
		}
		JSONObject general = new JSONObject().put("family", AppServerStats.general(family))
				.put("friends", AppServerStats.general(friends));
		return data("contacts", list, "pending", pending, "general", new JSONArray().put(general), "invitations", invited);
	}

	private static JSONObject sharePolicy(Map<String, String> query) throws JSONException {
		User user = users.get(String.valueOf(query.get("user_id")));
		if (user == null) {
			throw new Refusal(404, "no such user");
		}
		return new JSONObject().put("share_policy", user.sharePolicy);
	}

	/**
	 * The session of an authenticated call. An expired or unknown token gets 403 with a new token
	 * when the user is still signed in on that phone, else 403 with "invalid".
	 */
	private static Session authenticate(HttpExchange exchange, JSONObject body) throws JSONException {
		String header = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		String token = header.startsWith("Basic token:") ? header.substring("Basic token:".length()) : "";
		String claimed = body.optString("user_id", null);
		Session session = sessions.get(token);
		for (Session other : sessions.values()) {
			if (session == null && other.user.equals(claimed) && other.imei.equals(body.optString("imei"))) {
				session = other;
			}
		}
		if (session == null || !users.containsKey(session.user) || (claimed != null && !claimed.equals(session.user))) {
			throw new Refusal("invalid");
		}
		if (!session.token.equals(token) || session.expires < now()) {
			throw new Refusal(signIn(users.get(session.user), session.imei));
		}
		return session;
	}

	/** A new token for the user on this phone, which ends any earlier session there. */
	private static String signIn(User user, String imei) {
		sessions.values().removeIf(session -> session.imei.equals(imei));
		Session session = new Session(UUID.randomUUID().toString(), user.id, imei);
		sessions.put(session.token, session);
		device(imei).user = user.id;
		return session.token;
	}

	static long now() {
		return System.currentTimeMillis() + clockAheadMillis;
	}

	/** The user that a user id, email or account email names, or null. */
	static User find(String key) {
		for (User user : users.values()) {
			if (user.isNamed(key)) {
				return user;
			}
		}
		return null;
	}

	private static Contact contactOf(User user, User other) {
		for (Contact contact : contacts) {
			if ((contact.user1.equals(user.id) && contact.user2.equals(other.id))
					|| (contact.user2.equals(user.id) && contact.user1.equals(other.id))) {
				return contact;
			}
		}
		return null;
	}

	private static Device device(String imei) {
		Device device = devices.get(imei);
		if (device == null) {
			device = new Device(imei);
			devices.put(imei, device);
		}
		return device;
	}

	private static JSONObject person(String id, String name, String type) throws JSONException {
		return new JSONObject().put("user_id", id).put("name", name).put("type", type);
	}

	private static String nonEmpty(String value) {
		if (value.isEmpty()) {
			throw new Refusal(400, "empty value");
		}
		return value;
	}

	private static String oneOf(String value, String... allowed) {
		for (String one : allowed) {
			if (one.equals(value)) {
				return value;
			}
		}
		throw new Refusal(400, "unknown value " + value);
	}

	/** {"data":{key: value, ...}}. */
	static JSONObject data(Object... pairs) throws JSONException {
		JSONObject data = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			data.put((String) pairs[i], pairs[i + 1]);
		}
		return new JSONObject().put("data", data);
	}
}
