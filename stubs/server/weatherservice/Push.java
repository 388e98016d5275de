/*
 * Stand-in for the weather service's push token store: for each device, the user it pushes to,
 * whether that user has pushes on, its push registration id and its contact device id; and the
 * service's push of an issued alert to those devices, kept in an outbox that the push network (the
 * host) takes and delivers.
 */
package weatherservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;

import weatherservice.Accounts.User;
import weatherservice.WeatherService.Answer;
import weatherservice.WeatherService.Request;

public final class Push {

	/** A device's push registration. */
	static final class Device {
		User user;
		boolean active;
		String token;
		String contactId;
	}

	/** The account the service sends its pushes as. */
	public static final String SENDER = "push-sender@mail.example";

	/** Devices by their dev_id. */
	private static final Map<String, Device> DEVICES = new HashMap<String, Device>();
	/** Pushes not yet taken: registration id, message, metadata. */
	private static final List<String[]> OUTBOX = new ArrayList<String[]>();
	private static int lastId = 9000;

	private Push() {
	}

	static void register() {
		WeatherService.route("GET", "/rest/common/users/getpushtokenstate", Push::state);
		WeatherService.route("GET", "/rest/common/users/setpushtoken", Push::set);
		WeatherService.route("GET", "/rest/common/users/addpushtoken", Push::add);
	}

	/** Pushes the alert to each device whose push is on and whose user the alert concerns. */
	static synchronized void alert(String id, String message, Predicate<User> concerns) {
		for (Device device : DEVICES.values()) {
			if (device.active && device.token != null && concerns.test(device.user)) {
				OUTBOX.add(new String[] { device.token, message, "{\"id\":" + JSONObject.quote(id) + "}" });
			}
		}
	}

	/** The push network's call: takes the pushes waiting to be sent. */
	public static synchronized List<String[]> outbox() {
		List<String[]> pushes = new ArrayList<String[]>(OUTBOX);
		OUTBOX.clear();
		return pushes;
	}

	/** Keeps the device's registration id and turns its push on; answers its contact device id. */
	private static synchronized Answer add(Request request) throws Exception {
		User user = Accounts.user(request);
		String deviceId = request.header("dev_id");
		if (user == null) {
			return WeatherService.status(401);
		}
		if (deviceId == null || request.header("dev_token") == null) {
			return WeatherService.status(400);
		}
		Device device = DEVICES.computeIfAbsent(deviceId, id -> new Device());
		device.user = user;
		device.active = true;
		device.token = request.header("dev_token");
		if (device.contactId == null) {
			device.contactId = Integer.toString(++lastId);
		}
		return WeatherService.json(new JSONObject().put("id", device.contactId));
	}

	private static synchronized Answer state(Request request) throws Exception {
		User user = Accounts.user(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		Device device = DEVICES.get(String.valueOf(request.header("dev_id")));
		return WeatherService.json(new JSONObject().put("status", device != null && device.user == user && device.active));
	}

	private static synchronized Answer set(Request request) throws Exception {
		User user = Accounts.user(request);
		String deviceId = request.header("dev_id");
		if (user == null) {
			return WeatherService.status(401);
		}
		if (deviceId == null) {
			return WeatherService.status(400);
		}
		Device device = DEVICES.computeIfAbsent(deviceId, id -> new Device());
		device.user = user;
		device.active = "true".equals(request.header("token_active"));
		return WeatherService.json(new JSONObject().put("status", true));
	}
}
