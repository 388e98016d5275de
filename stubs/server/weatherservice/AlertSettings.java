/*
 * Stand-in for the weather service's alert settings: the alert definitions (data file
 * alert-definitions.json), each user's alert rule set for each of the user's places, and each
 * user's NWS bulletin, precipitation timer and wind monitor settings.
 */
package weatherservice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import weatherservice.Accounts.User;
import weatherservice.Locations.Place;
import weatherservice.WeatherService.Answer;
import weatherservice.WeatherService.Request;

public final class AlertSettings {

	/** Per-user settings by path: the fields a new record starts with, before the user saves one. */
	private static final Map<String, String> NEW_SETTINGS = new HashMap<String, String>();
	static {
		NEW_SETTINGS.put("/rest/weather/nws/settings", "{\"bulletinTypes\":[3]}");
		NEW_SETTINGS.put("/rest/weather/forecast/precipTimer/settings", "{\"leadTime\":30,\"precipLevel\":1,\"precipType\":0}");
		NEW_SETTINGS.put("/rest/weather/windStatus/settings", "{\"thresholdWindSpeed\":25.0}");
	}

	private static final Map<User, Map<String, JSONObject>> RULE_SETS = new HashMap<User, Map<String, JSONObject>>();
	private static final Map<String, Map<User, JSONObject>> SETTINGS = new HashMap<String, Map<User, JSONObject>>();
	private static int lastId = 30000;

	private AlertSettings() {
	}

	static void register() {
		WeatherService.route("GET", "/rest/weather/alerts/settings/definition", request -> Accounts.user(request) == null
				? WeatherService.status(401) : WeatherService.json(definitions()));
		WeatherService.route("GET", "/rest/weather/alerts/settings/location/(.*)", AlertSettings::ruleSet);
		WeatherService.route("PUT", "/rest/weather/alerts/settings/location/(.*)", AlertSettings::saveRuleSet);
		for (String path : NEW_SETTINGS.keySet()) {
			SETTINGS.put(path, new HashMap<User, JSONObject>());
			WeatherService.route("GET", path, AlertSettings::settings);
			WeatherService.route("POST", path, AlertSettings::saveSettings);
			WeatherService.route("PUT", path, AlertSettings::saveSettings);
		}
	}

	private static JSONArray definitions() throws Exception {
		return new JSONArray(WeatherService.readData("alert-definitions.json"));
	}

	private static synchronized Answer ruleSet(Request request) throws Exception {
		User user = Accounts.user(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		JSONObject ruleSet = ruleSet(user, request.match.group(1));
		return ruleSet == null ? WeatherService.status(404) : WeatherService.json(ruleSet);
	}

	/** Replaces the rule set's criteria; a criterion without an id is given one. */
	private static synchronized Answer saveRuleSet(Request request) throws Exception {
		User user = Accounts.user(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		JSONObject ruleSet = ruleSet(user, request.match.group(1));
		if (ruleSet == null) {
			return WeatherService.status(404);
		}
		JSONObject body = new JSONObject(request.body);
		if (!ruleSet.getString("id").equals(body.optString("id")) || !body.has("alertCriteria")) {
			return WeatherService.status(400);
		}
		Set<String> definitionIds = new HashSet<String>();
		JSONArray definitions = definitions();
		for (int i = 0; i < definitions.length(); i++) {
			definitionIds.add(definitions.getJSONObject(i).getString("id"));
		}
		JSONArray criteria = body.getJSONArray("alertCriteria");
		for (int i = 0; i < criteria.length(); i++) {
			JSONObject criterion = criteria.getJSONObject(i);
			if (!definitionIds.contains(criterion.optString("alertCriteriaDefId"))) {
				return WeatherService.status(400);
			}
			if (!criterion.has("id")) {
				criterion.put("id", Integer.toString(++lastId));
			}
			criterion.put("alertRuleSetId", ruleSet.getString("id"));
		}
		ruleSet.put("alertCriteria", criteria).put("audibleAlertId", body.getString("audibleAlertId"))
				.put("contactDeviceIds", body.getJSONArray("contactDeviceIds"));
		return WeatherService.json(ruleSet);
	}

	/** The user's rule set for one of the user's places, empty until saved; null for a place not the user's. */
	private static JSONObject ruleSet(User user, String locationId) throws Exception {
		boolean own = false;
		for (Place place : Locations.of(user)) {
			own |= place.id.equals(locationId);
		}
		if (!own) {
			return null;
		}
		Map<String, JSONObject> ruleSets = RULE_SETS.computeIfAbsent(user, u -> new HashMap<String, JSONObject>());
		if (!ruleSets.containsKey(locationId)) {
			ruleSets.put(locationId, new JSONObject().put("id", Integer.toString(++lastId)).put("ownerId", user.id)
					.put("ownerType", "U").put("locationId", locationId).put("alertCriteria", new JSONArray())
					.put("audibleAlertId", "0").put("contactDeviceIds", new JSONArray()));
		}
		return ruleSets.get(locationId);
	}

	/** The user's saved record, or the new record's fields with id 0 when the user has saved none. */
	private static synchronized Answer settings(Request request) throws Exception {
		User user = Accounts.user(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		JSONObject saved = SETTINGS.get(request.path).get(user);
		return WeatherService.json(saved != null ? saved : record(user, 0, new JSONObject(NEW_SETTINGS.get(request.path))));
	}

	/** POST makes the user's record when there is none; PUT updates the saved record that the body names. */
	private static synchronized Answer saveSettings(Request request) throws Exception {
		User user = Accounts.user(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		JSONObject saved = SETTINGS.get(request.path).get(user);
		JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
		boolean put = request.method.equals("PUT");
		if (put && (saved == null || saved.getInt("id") != body.optInt("id"))) {
			return WeatherService.status(404);
		}
		if (!put && saved != null) {
			return WeatherService.status(409);
		}
		JSONObject fields = new JSONObject();
		for (Iterator<String> keys = new JSONObject(NEW_SETTINGS.get(request.path)).keys(); keys.hasNext();) {
			String key = keys.next();
			if (!body.has(key)) {
				return WeatherService.status(400);
			}
			fields.put(key, body.get(key));
		}
		JSONObject record = record(user, put ? saved.getInt("id") : ++lastId, fields);
		SETTINGS.get(request.path).put(user, record);
		return WeatherService.json(record);
	}

	private static JSONObject record(User user, int id, JSONObject fields) throws Exception {
		return fields.put("id", id).put("ownerId", user.id).put("ownerType", "U");
	}
}
