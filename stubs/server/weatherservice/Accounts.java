/*
 * Stand-in for the weather service's accounts: devices and their trial, companion accounts and
 * the tokens the service issues. A device that registers gets its trial once, counted from that
 * day; the service has no receipts to check, so it never makes a product paid.
 */
package weatherservice;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import weatherservice.WeatherService.Answer;
import weatherservice.WeatherService.Request;

public final class Accounts {

	public static final String TRIAL_PRODUCT = "agweatherpro1month";
	static final int TRIAL_DAYS = 30;
	static final int COMPANION_DAYS = 365;

	/** A user of the service: a registered device, or a companion account. */
	public static final class User {
		public final String id;
		public String email;
		/** Epoch day the trial began, or -1 before the trial product is registered. */
		long trialStart = -1;
		String password;

		User(String id) {
			this.id = id;
		}

		int daysRemaining() {
			if (password != null) {
				return COMPANION_DAYS;
			}
			return (int) Math.max(0, trialStart + TRIAL_DAYS - LocalDate.now().toEpochDay());
		}
	}

	private static final Map<String, User> DEVICES = new HashMap<String, User>();
	private static final Map<String, User> COMPANIONS = new HashMap<String, User>();
	private static final Map<String, User> TOKENS = new HashMap<String, User>();
	private static int lastId = 1000;

	private Accounts() {
	}

	static void register() {
		WeatherService.route("POST", "/rest/common/users/register", Accounts::registerDevice);
		WeatherService.route("GET", "/rest/common/users/authenticate", Accounts::authenticate);
		WeatherService.route("GET", "/rest/common/users/register_companion", Accounts::registerCompanion);
		WeatherService.route("GET", "/rest/common/users/authenticate_companion", Accounts::authenticateCompanion);
	}

	/** The operator's call: opens a companion account. */
	public static synchronized void addCompanion(String username, String password) {
		User user = new User(Integer.toString(++lastId));
		user.password = password;
		COMPANIONS.put(username, user);
	}

	/** The operator's call: moves the start of a device's trial that many days back. */
	public static synchronized void backdateTrial(String deviceId, int days) {
		DEVICES.get(deviceId).trialStart -= days;
	}

	/** The operator's call: every token issued so far expires. */
	public static synchronized void expireTokens() {
		TOKENS.clear();
	}

	/** The user that the request's Token header was issued to, or null. */
	public static synchronized User user(Request request) {
		String token = request.header("Token");
		return token == null ? null : TOKENS.get(token);
	}

	private static synchronized Answer registerDevice(Request request) throws Exception {
		String deviceId = request.header("dev_id");
		if (deviceId == null) {
			return WeatherService.status(400);
		}
		User user = DEVICES.get(deviceId);
		if (user == null) {
			user = new User(Integer.toString(++lastId));
			DEVICES.put(deviceId, user);
		}
		user.email = request.header("email");
		String product = request.header("prod_id");
		String error = "";
		if (TRIAL_PRODUCT.equals(product) && user.trialStart < 0) {
			user.trialStart = LocalDate.now().toEpochDay();
		} else if (product != null) {
			error = user.trialStart < 0 ? "unknown product" : "no receipt for product " + product;
		}
		return WeatherService.json(new JSONObject().put("status", error.isEmpty()).put("token", issueToken(user))
				.put("error", error).put("mobileAppUserId", user.id));
	}

	private static synchronized Answer authenticate(Request request) throws Exception {
		User user = DEVICES.get(String.valueOf(request.header("dev_id")));
		if (user == null || user.trialStart < 0) {
			return WeatherService.json(new JSONObject().put("status", true).put("mustRegister", true)
					.put("notificationStatus", ""));
		}
		return WeatherService.json(authenticated(user, true));
	}

	private static synchronized Answer registerCompanion(Request request) throws Exception {
		if (companion(request) == null) {
			return WeatherService.status(401);
		}
		return WeatherService.json(new JSONObject().put("status", true));
	}

	private static synchronized Answer authenticateCompanion(Request request) throws Exception {
		User user = companion(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		return WeatherService.json(authenticated(user, false));
	}

	private static User companion(Request request) {
		User user = COMPANIONS.get(String.valueOf(request.header("username")));
		return user != null && user.password.equals(request.header("password")) ? user : null;
	}

	private static JSONObject authenticated(User user, boolean trial) throws Exception {
		JSONArray components = new JSONArray();
		components.put(component("application", "agweather", false, 0, user));
		components.put(component("product", TRIAL_PRODUCT, trial, user.daysRemaining(), user));
		return new JSONObject().put("status", true).put("mustRegister", false).put("notificationStatus", "")
				.put("registeredComponents", components).put("token", issueToken(user)).put("userId", user.id);
	}

	private static JSONObject component(String type, String id, boolean trial, int days, User user) throws Exception {
		return new JSONObject().put("type", type).put("id", id).put("trial", trial).put("daysRemaining", days)
				.put("mobileAppUserId", user.id);
	}

	private static String issueToken(User user) {
		String token = UUID.randomUUID().toString();
		TOKENS.put(token, user);
		return token;
	}
}
