/*
 * Stand-in for Google's geocoding service (maps.googleapis.com/maps/api/geocode/json): finds a
 * place of the gazetteer in data/gazetteer.json by the name or postal code in address=, or the
 * place nearest the point in latlng=, and answers in Google's geocode JSON (status OK with one
 * result, or ZERO_RESULTS). The gazetteer is read on every request, so an edit shows at once.
 */
package weatherservice;

import org.json.JSONArray;
import org.json.JSONObject;

import weatherservice.WeatherService.Answer;
import weatherservice.WeatherService.Request;

public final class Geocoder {

	private static volatile boolean down;

	private Geocoder() {
	}

	/** The operator's call: the geocoding service answers 503 to every request, and back. */
	public static void outage(boolean on) {
		down = on;
	}

	static void register() {
		WeatherService.route("GET", "/maps/api/geocode/json", Geocoder::geocode);
	}

	/**
	 * The key= parameter is never read, so every request is served, while Google's service answers
	 * status REQUEST_DENIED when the key is missing or not valid.
	 */
	private static Answer geocode(Request request) throws Exception {
		if (down) {
			return WeatherService.status(503);
		}
		JSONObject place;
		if (request.param("address") != null) {
			place = named(request.param("address"));
		} else {
			// With neither address= nor latlng= the request reaches this split, where Google's
			// service instead answers status INVALID_REQUEST.
			String[] point = request.param("latlng").split(",");
			place = nearest(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
		}
		JSONArray results = new JSONArray();
		if (place != null) {
			results.put(result(place));
		}
		return WeatherService.json(new JSONObject().put("results", results)
				.put("status", place == null ? "ZERO_RESULTS" : "OK"));
	}

	/** The place whose postal code or name the text holds (its state decides between equals), or null. */
	private static JSONObject named(String text) throws Exception {
		String words = words(text);
		JSONArray places = places();
		JSONObject best = null;
		int bestScore = 1;
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			int score = (words.contains(words(place.getString("postalCode"))) ? 4 : 0)
					+ (words.contains(words(place.getString("name"))) ? 2 : 0)
					+ (words.contains(words(place.getString("state")))
							|| words.contains(words(place.getString("stateName"))) ? 1 : 0);
			if (score > bestScore) {
				best = place;
				bestScore = score;
			}
		}
		return best;
	}

	/** The place nearest the point. */
	static JSONObject nearest(double lat, double lon) throws Exception {
		JSONArray places = places();
		JSONObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double dLat = place.getDouble("lat") - lat;
			double dLon = (place.getDouble("lon") - lon) * Math.cos(Math.toRadians(lat));
			double distance = dLat * dLat + dLon * dLon;
			if (distance < bestDistance) {
				best = place;
				bestDistance = distance;
			}
		}
		return best;
	}

	private static JSONObject result(JSONObject place) throws Exception {
		String name = place.getString("name");
		String state = place.getString("state");
		String postalCode = place.getString("postalCode");
		JSONArray components = new JSONArray().put(component(name, name, "locality"))
				.put(component(place.getString("stateName"), state, "administrative_area_level_1"))
				.put(component(place.getString("countryName"), place.getString("country"), "country"))
				.put(new JSONObject().put("long_name", postalCode).put("short_name", postalCode)
						.put("types", new JSONArray().put("postal_code")));
		JSONObject geometry = new JSONObject()
				.put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lon")))
				.put("location_type", "APPROXIMATE").put("viewport", place.getJSONObject("viewport"));
		return new JSONObject().put("address_components", components)
				.put("formatted_address", name + ", " + state + " " + postalCode + ", " + place.getString("countryName"))
				.put("geometry", geometry).put("types", new JSONArray().put("locality").put("political"));
	}

	private static JSONObject component(String longName, String shortName, String type) throws Exception {
		return new JSONObject().put("long_name", longName).put("short_name", shortName)
				.put("types", new JSONArray().put(type).put("political"));
	}

	/** The text's letters and digits in lower case, as words between single spaces. */
	private static String words(String text) {
		return " " + text.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim() + " ";
	}

	private static JSONArray places() throws Exception {
		return new JSONObject(WeatherService.readData("gazetteer.json")).getJSONArray("places");
	}
}
