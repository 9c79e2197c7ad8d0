/*
 * Stand-in for the payment library's server (the billing service behind com.elnerio.android.lib's
 * checkout), which can't be had. It runs on 127.0.0.1 and does the server's work for the one
 * point of sale set up in payment-pos.json (class path): it registers devices and issues their
 * symmetric keys, keeps users with their details, fund sources, remember-me choice and pattern PIN
 * (hashed), and records payments with their ids and tokens. No card is ever charged anywhere: a
 * payment is a record here only. It answers unpaid: each payment (card, saved source, Klarna, the
 * pay link of the Qiwi invoice page) is declined as a processor declines one, with a refusal the
 * library shows, and recorded as refused; only the tests set paid, to have payments captured. It
 * serves the Qiwi invoice page, which redirects to the return addresses the library reads. No
 * operator ever tells it of a carrier billing SMS, so those payments stay unconfirmed. start()
 * returns the address for com.elnerio.android.lib.SERVER_URL.
 */
package standin;

import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.support.CardValidator;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CipherUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServer {

	/** The command of each request received, in order. */
	public static final List<String> commands = new ArrayList<String>();
	/** Each payment, with its ids, trxGUID, fund source, amount and status. */
	public static final List<JSONObject> payments = new ArrayList<JSONObject>();
	/** Whether payments are captured; false, each one is declined. Only the tests set it. */
	public static boolean paid;

	private static final List<String> ATTRIBUTES = Arrays.asList("firstName", "lastName", "email", "phoneNumber", "countryCode", "gender", "addressZip");

	private static HttpServer server;
	private static String address;
	private static JSONObject settings;
	private static JSONObject pos;
	private static final Map<String, Device> devices = new HashMap<String, Device>();
	private static int lastId = 100;

	private static final class Device {
		final String key = UUID.randomUUID().toString();
		User user;
	}

	private static final class User {
		final Map<String, String> details = new HashMap<String, String>();
		final List<Source> sources = new ArrayList<Source>();
		String pinHash;
	}

	/** A fund source as init lists it; an inactive one (a PayPal not yet approved) is not listed. */
	private static final class Source {
		final JSONObject json;
		boolean active;

		Source(JSONObject json, boolean active) {
			this.json = json;
			this.active = active;
		}
	}

	/** A refused request; its message is what the checkout shows. */
	private static final class Refusal extends Exception {
		Refusal(String message) {
			super(message);
		}
	}

	public static synchronized String start() throws IOException {
		if (server == null) {
			try (InputStream in = PaymentServer.class.getResourceAsStream("payment-pos.json")) {
				settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				pos = settings.getJSONObject("pointOfSales");
			} catch (JSONException e) {
				throw new IOException(e);
			}
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", PaymentServer::handle);
			server.start();
			address = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		return address + "/api";
	}

	/** Stops the server; what it kept is gone. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		devices.clear();
		commands.clear();
		payments.clear();
		lastId = 100;
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> fields = AdNetworkServer.parse(query == null ? "" : query);
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				JSONObject reply = new JSONObject();
				try {
					reply.put("status", 0).put("data", command(AdNetworkServer.parse(new String(AdNetworkServer.read(exchange.getRequestBody()),
							StandardCharsets.UTF_8)), exchange.getRequestHeaders()));
				} catch (Refusal refusal) {
					reply.put("status", 1).put("message", refusal.getMessage());
				}
				send(exchange, 200, "application/json", reply.toString());
			} else if (path.startsWith("/qiwi/")) {
				qiwiPage(exchange, path.substring(path.lastIndexOf('/') + 1), fields.get("id"));
			} else if ("getPosSmallLogo".equals(fields.get("cmd")) && pos.getString("posId").equals(fields.get("posId"))) {
				byte[] logo = Base64.getDecoder().decode(settings.getString("smallLogo"));
				exchange.sendResponseHeaders(200, logo.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(logo);
				}
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.getMessage());
		}
	}

	private static JSONObject command(Map<String, String> form, Headers headers) throws Refusal, JSONException {
		String command = form.get("cmd");
		commands.add(command);
		boolean known = devices.containsKey(form.get("udid"));
		boolean keyed = headers.getFirst("encryptedAppKey") != null;
		Device device = device(form, headers);
		JSONObject data = new JSONObject();
		switch (String.valueOf(command)) {
			case "initialize":
				initReply(device, data).put("isExistingDevice", known);
				break;
			case "init":
				initReply(device, data);
				break;
			case "addUserAndCreditCard":
			case "addCreditCard":
				addCard(device, form, keyed);
				break;
			case "addUserAndCreditCardAndPay":
			case "addCreditCardAndPay":
			case "addUserAndCreditCardAndSubscription":
				pay(addCard(device, form, keyed), form, data);
				break;
			case "doPay": {
				User user = user(device);
				Source source = source(user, form.get("fundSourceId"));
				String pinCode = form.get("pinCode");
				if (pinCode != null && !pinCode.equals(user.pinHash)) {
					throw new Refusal("The pattern is not correct.");
				}
				if ("Qiwi".equals(source.json.getString("fundSourceType"))) {
					invoice(source, form, data);
				} else if (source.active) {
					pay(source, form, data);
				} else {
					throw new Refusal("This payment method has not been approved yet.");
				}
				break;
			}
			case "addUserAndPayPal":
			case "addPayPal": {
				accept("PayPal");
				User user = user(device, form);
				Source payPal = add(user, new JSONObject().put("fundSourceType", "PayPal").put("preapprovalKey", "PA-" + UUID.randomUUID())
						.putOpt("accountEmail", user.details.get("email")), false);
				data.put("fundSourceId", payPal.json.get("fundSourceId")).put("preapprovalKey", payPal.json.get("preapprovalKey"))
						.putOpt("accountEmail", payPal.json.opt("accountEmail"));
				break;
			}
			case "approvePayPal":
				source(user(device), form.get("fundSourceId")).active = true;
				break;
			case "addUserAndKlarnaAndPay": {
				JSONObject klarna = pos.optJSONObject("klarna");
				if (klarna == null) {
					throw new Refusal("Klarna invoice is not offered here.");
				}
				if (empty(form.get("klarnaPno"))) {
					throw new Refusal("com.klarna.api.KlarnaException: standin: invoice: A personal number or birth date is needed.");
				}
				// One account with the merchant's Klarna, under the personal number given last.
				Source account = keep(user(device, form), "Klarna", "klarnaEid", klarna.get("klarnaEid"), true);
				account.json.put("klarnaCountry", klarna.get("klarnaCountry")).put("klarnaPno", form.get("klarnaPno"));
				pay(account, form, data);
				break;
			}
			case "addUserAndQiwiAndGetInvoice":
			case "addEWalletAndOpenPayment": {
				accept("Qiwi");
				String phone = form.get("phoneNumber");
				if (phone == null || !phone.matches("\\+?\\d{10,}")) {
					throw new Refusal("Qiwi needs the phone number of the wallet.");
				}
				invoice(keep(user(device, form), "Qiwi", "cellphoneNumber", phone, true), form, data);
				break;
			}
			case "getPaymentStatusForCarrierBilling":
				if (pos.optJSONObject("carrierBilling") == null || empty(form.get("operatorName"))) {
					throw new Refusal("Carrier billing is not offered for this operator.");
				}
				throw new Refusal("Your operator has not confirmed the payment yet. Please try again later.");
			case "addPinCodeToDevice": {
				String pattern = form.get("pinCode");
				if (pattern == null || pattern.length() < 4) {
					throw new Refusal("The pattern is too short.");
				}
				user(device).pinHash = CipherUtils.hashPin(pattern);
				break;
			}
			case "checkPinCode": {
				String pinHash = user(device).pinHash;
				if (pinHash == null || !pinHash.equals(form.get("pinCode"))) {
					throw new Refusal("The pattern is not correct.");
				}
				break;
			}
			case "deleteFundSource": {
				User user = user(device);
				user.sources.remove(source(user, form.get("fundSourceId")));
				break;
			}
			case "rememberMe":
				// A user who is not to be remembered is forgotten on this device, with the pattern.
				if (!Boolean.parseBoolean(form.get("rememberUserDetails"))) {
					device.user = null;
				}
				break;
			default:
				throw new Refusal("Unknown command " + command + ".");
		}
		// Requests made without the device's key get it in the reply.
		if (!keyed) {
			data.put("symmetricKey", device.key);
		}
		return data;
	}

	/**
	 * Without the symmetric key, the app key comes in the clear and the device is registered when
	 * new. With it, the device must be known and its key must open the app key.
	 */
	private static Device device(Map<String, String> form, Headers headers) throws Refusal, JSONException {
		String appKey = settings.getString("appKey");
		String encryptedAppKey = headers.getFirst("encryptedAppKey");
		if (encryptedAppKey == null) {
			if (!appKey.equals(headers.getFirst("appKey")) || form.get("udid") == null) {
				throw new Refusal("This app is not known to the payment server.");
			}
			return devices.computeIfAbsent(form.get("udid"), udid -> new Device());
		}
		Device device = devices.get(headers.getFirst("udid"));
		if (device == null || !appKey.equals(decrypt(encryptedAppKey, device.key))) {
			throw new Refusal("This device is not registered with the payment server.");
		}
		return device;
	}

	private static String decrypt(String text, String key) {
		try {
			return CipherUtils.decrypt(text, key);
		} catch (CheckoutException | RuntimeException e) {
			return null;
		}
	}

	private static JSONObject initReply(Device device, JSONObject data) throws JSONException {
		data.put("pointOfSales", pos).put("account", settings.get("account")).put("systemVariables", settings.get("systemVariables"));
		User user = device.user;
		data.put("isPinCodeRequired", user != null && user.pinHash != null);
		if (user != null) {
			JSONArray sources = new JSONArray();
			for (Source source : user.sources) {
				if (source.active) {
					sources.put(source.json);
				}
			}
			data.put("userDetails", new JSONObject(user.details)).put("fundSources", sources);
		}
		return data;
	}

	/** The device's user, made when there is none, with the details the request carries. */
	private static User user(Device device, Map<String, String> form) {
		if (device.user == null) {
			device.user = new User();
		}
		for (Map.Entry<String, String> field : form.entrySet()) {
			if (ATTRIBUTES.contains(field.getKey()) || field.getKey().startsWith("billing.") || field.getKey().startsWith("shipping.")) {
				device.user.details.put(field.getKey(), field.getValue());
			}
		}
		return device.user;
	}

	private static User user(Device device) throws Refusal {
		if (device.user == null) {
			throw new Refusal("No user is kept for this device.");
		}
		return device.user;
	}

	private static Source source(User user, String fundSourceId) throws Refusal, JSONException {
		for (Source source : user.sources) {
			if (source.json.getString("fundSourceId").equals(fundSourceId)) {
				return source;
			}
		}
		throw new Refusal("The payment method was not found.");
	}

	/** The user's fund source of the type whose field has the value; a new one when there is none. */
	private static Source keep(User user, String type, String field, Object value, boolean active) throws JSONException {
		for (Source source : user.sources) {
			if (type.equals(source.json.get("fundSourceType")) && value.equals(source.json.opt(field))) {
				return source;
			}
		}
		return add(user, new JSONObject().put("fundSourceType", type).put(field, value), active);
	}

	private static Source add(User user, JSONObject json, boolean active) throws JSONException {
		Source source = new Source(json.put("fundSourceId", ++lastId), active);
		user.sources.add(source);
		return source;
	}

	private static void accept(String type) throws Refusal, JSONException {
		if (!Arrays.asList(pos.getString("acceptablePOSFundTypes").split(",")).contains(type)) {
			throw new Refusal(type + " is not accepted here.");
		}
	}

	/** Checks the card and keeps it, without its number, for the device's user. */
	private static Source addCard(Device device, Map<String, String> form, boolean keyed) throws Refusal, JSONException {
		// A device holding the key sends the number encrypted with it.
		String number = keyed ? decrypt(String.valueOf(form.get("cardNumber")), device.key) : form.get("cardNumber");
		CardType type = CardValidator.getCardType(number);
		if (type == null || !CardValidator.isValidNumber(number, type)) {
			throw new Refusal("The card number is not valid.");
		}
		accept(type.name());
		if (!CardValidator.isValidCvv(form.get("cvvNumber"), type)) {
			throw new Refusal("The CVV is not valid.");
		}
		Calendar validUntil = Calendar.getInstance();
		try {
			validUntil.setTime(new SimpleDateFormat("MM-yy").parse(String.valueOf(form.get("expirationDate"))));
		} catch (ParseException e) {
			throw new Refusal("The expiration date is not valid.");
		}
		long validDate = validUntil.getTimeInMillis();
		validUntil.add(Calendar.MONTH, 1);
		if (!validUntil.after(Calendar.getInstance())) {
			throw new Refusal("The card has expired.");
		}
		User user = user(device, form);
		return add(user, new JSONObject().put("fundSourceType", "CreditCard").put("subtype", type.name())
				.put("lastFourDigits", number.substring(number.length() - 4)).put("validDate", validDate)
				.putOpt("cardHolderName", user.details.get("lastName") == null ? null : user.details.get("firstName") + " " + user.details.get("lastName")), true);
	}

	/**
	 * Records the payment once per transaction: a repeated trxGUID gets the payment already made.
	 * Unpaid, the payment is recorded as refused and declined, Klarna's in its exception's form.
	 */
	private static void pay(Source source, Map<String, String> form, JSONObject data) throws Refusal, JSONException {
		JSONObject payment = null;
		for (JSONObject made : payments) {
			if ("captured".equals(made.get("status")) && made.get("trxGUID").equals(form.get("trxGUID"))) {
				payment = made;
			}
		}
		if (payment == null) {
			payment = record(source, form, paid ? "captured" : "refused");
			if (!paid) {
				throw new Refusal(("Klarna".equals(source.json.get("fundSourceType")) ? "com.klarna.api.KlarnaException: standin: invoice: " : "")
						+ "The payment was declined.");
			}
		}
		data.put("paymentId", payment.get("paymentId")).put("paymentToken", payment.get("paymentToken"));
	}

	/** A Qiwi payment waits for the wallet's owner to pay the invoice on its page. */
	private static void invoice(Source qiwi, Map<String, String> form, JSONObject data) throws Refusal, JSONException {
		JSONObject payment = record(qiwi, form, "pending");
		data.put("fundSourceId", qiwi.json.get("fundSourceId")).put("referenceId", payment.get("paymentToken"))
				.put("qiwiRedirectUrl", address + "/qiwi/external/invoice?id=" + payment.get("paymentToken"));
	}

	private static JSONObject record(Source source, Map<String, String> form, String status) throws Refusal, JSONException {
		double amount;
		try {
			amount = Double.parseDouble(form.get("amount"));
		} catch (RuntimeException e) {
			amount = 0;
		}
		if (!(amount > 0) || form.get("currencyCode") == null || form.get("trxGUID") == null) {
			throw new Refusal("The payment's amount, currency or transaction is missing.");
		}
		JSONObject payment = new JSONObject().put("paymentId", String.valueOf(1000 + payments.size() + 1))
				.put("paymentToken", UUID.randomUUID().toString()).put("trxGUID", form.get("trxGUID")).put("amount", amount)
				.put("currencyCode", form.get("currencyCode")).put("fundSourceId", source.json.get("fundSourceId"))
				.put("fundSourceType", source.json.get("fundSourceType")).put("status", status);
		for (String detail : new String[]{"invoiceNumber", "invoiceDetails", "periodNumber", "period", "recurring"}) {
			payment.putOpt(detail, form.get(detail));
		}
		payments.add(payment);
		return payment;
	}

	/**
	 * The invoice page offers to pay or to refuse; either leads on to the library's return address.
	 * Unpaid, paying is refused as well.
	 */
	private static void qiwiPage(HttpExchange exchange, String page, String referenceId) throws IOException, JSONException {
		JSONObject payment = null;
		for (JSONObject invoice : payments) {
			if ("pending".equals(invoice.get("status")) && invoice.get("paymentToken").equals(referenceId)) {
				payment = invoice;
			}
		}
		if (payment == null) {
			send(exchange, 404, "text/plain", "No open invoice " + referenceId);
		} else if ("invoice".equals(page)) {
			send(exchange, 200, "text/html", "<html><body><p>Qiwi invoice: " + payment.get("amount") + " " + payment.get("currencyCode")
					+ "</p><a href=\"pay?id=" + referenceId + "\">Pay</a> <a href=\"refuse?id=" + referenceId + "\">Refuse</a></body></html>");
		} else {
			boolean captured = paid && "pay".equals(page);
			payment.put("status", captured ? "captured" : "refused");
			exchange.getResponseHeaders().set("Location", (captured ? "http://success.checkout.example/?status=captured&merchant_order="
					: "http://failure.checkout.example/?merchant_order=") + payment.get("trxGUID"));
			send(exchange, 302, "text/plain", "");
		}
	}

	private static boolean empty(String text) {
		return text == null || text.isEmpty();
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
