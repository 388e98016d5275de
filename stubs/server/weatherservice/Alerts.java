/*
 * Stand-in for the weather service's alerts: the alerts that the service's operator issues for a
 * point, each given to every user who has a saved place or a roaming position near that point.
 */
package weatherservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import weatherservice.Accounts.User;
import weatherservice.Locations.Place;
import weatherservice.WeatherService.Answer;
import weatherservice.WeatherService.Request;

public final class Alerts {

	/** A user's place within this distance of an alert's point gets the alert. */
	static final double RADIUS_KM = 25;
	/** How long an alert is said to stand, for its expiry fields. */
	static final long VALID_MS = 6 * 3600 * 1000L;

	private static final class Alert {
		final String id;
		final double lat;
		final double lon;
		final String eventType;
		final String message;
		final long issued = System.currentTimeMillis();

		Alert(String id, double lat, double lon, String eventType, String message) {
			this.id = id;
			this.lat = lat;
			this.lon = lon;
			this.eventType = eventType;
			this.message = message;
		}
	}

	private static final List<Alert> ALERTS = new ArrayList<Alert>();
	private static int lastId = 70000;

	private Alerts() {
	}

	static void register() {
		WeatherService.route("GET", "/rest/weather/alerts", Alerts::list);
		WeatherService.route("GET", "/rest/weather/alerts/([^/]+)", Alerts::detail);
	}

	/** The operator's call: issues an alert at a point; returns its id. */
	public static synchronized String issue(double lat, double lon, String eventType, String message) {
		Alert alert = new Alert(Integer.toString(++lastId), lat, lon, eventType, message);
		ALERTS.add(alert);
		Push.alert(alert.id, message, user -> near(user, alert) != null);
		return alert.id;
	}

	/** The user's alerts, newest first, each with the user's place that it is near. */
	private static synchronized Answer list(Request request) throws Exception {
		User user = Accounts.user(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		JSONArray alerts = new JSONArray();
		for (int i = ALERTS.size() - 1; i >= 0; i--) {
			Alert alert = ALERTS.get(i);
			Place place = near(user, alert);
			if (place != null) {
				alerts.put(full(alert, place));
			}
		}
		return WeatherService.json(alerts);
	}

	/** One of the user's alerts, for the push handler. */
	private static synchronized Answer detail(Request request) throws Exception {
		User user = Accounts.user(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		for (Alert alert : ALERTS) {
			Place place = alert.id.equals(request.match.group(1)) ? near(user, alert) : null;
			if (place != null) {
				return WeatherService.json(new JSONObject().put("message", alert.message)
						.put("eventType", alert.eventType).put("latitude", alert.lat).put("longitude", alert.lon)
						.put("locationName", place.name));
			}
		}
		return WeatherService.status(404);
	}

	private static JSONObject full(Alert alert, Place place) throws Exception {
		long expires = alert.issued + VALID_MS;
		return new JSONObject().put("id", alert.id).put("eventType", alert.eventType)
				.put("formattedEventType", alert.eventType).put("eventValue", "")
				.put("eventMetadata", new JSONObject().put("id", alert.id).toString()).put("message", alert.message)
				.put("msgType", "Alert").put("severeType", false).put("status", "A").put("decodedStatus", "Active")
				.put("delivered", true).put("issueOffice", "operator").put("fileName", "alert" + alert.id + ".txt")
				.put("fileDate", time(alert.issued)).put("issueDateTime", time(alert.issued))
				.put("issueDateTime_time_ms", Long.toString(alert.issued)).put("insertDateTime", time(alert.issued))
				.put("insertDateTime_time_ms", Long.toString(alert.issued)).put("expireDateTime", time(expires))
				.put("expireDateTime_time_ms", Long.toString(expires)).put("UTCOffset", "+0000")
				.put("daylightSaving", false).put("latitude", alert.lat).put("longitude", alert.lon)
				.put("locationId", place.id).put("locationName", place.name);
	}

	/** The first of the user's places within RADIUS_KM of the alert, or null. */
	private static Place near(User user, Alert alert) {
		for (Place place : Locations.of(user)) {
			if (WeatherService.km(place.lat, place.lon, alert.lat, alert.lon) <= RADIUS_KM) {
				return place;
			}
		}
		return null;
	}

	private static String time(long ms) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(ms));
	}
}
