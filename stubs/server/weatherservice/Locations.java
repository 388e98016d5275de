/*
 * Stand-in for the weather service's locations: each user's saved places (listed, added and
 * deleted by the app) and the roaming position that each of the user's phones reports, kept per
 * contact device. A saved place's address is that of the nearest place of the geocoder's gazetteer.
 */
package weatherservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import weatherservice.Accounts.User;
import weatherservice.WeatherService.Answer;
import weatherservice.WeatherService.Request;

public final class Locations {

	/** A saved place, or a user's roaming position. */
	public static final class Place {
		public final String id;
		public final String name;
		public final double lat;
		public final double lon;

		Place(String id, String name, double lat, double lon) {
			this.id = id;
			this.name = name;
			this.lat = lat;
			this.lon = lon;
		}
	}

	/** The name the service gives a roaming position. */
	public static final String ROAMING_NAME = "Current location";

	private static final Map<User, List<Place>> SAVED = new HashMap<User, List<Place>>();
	/** Each user's roaming positions by contact device id. */
	private static final Map<User, Map<String, Place>> ROAMING = new HashMap<User, Map<String, Place>>();
	private static int lastId = 5000;

	private Locations() {
	}

	static void register() {
		WeatherService.route("GET", "/rest/common/locations", Locations::list);
		WeatherService.route("POST", "/rest/common/locations", Locations::add);
		WeatherService.route("DELETE", "/rest/common/locations/([^/]+)", Locations::delete);
		WeatherService.route("GET", "/rest/common/locations/mobileLocation", Locations::mobileLocation);
	}

	/** The user's saved places, then the roaming position of each phone that has reported one. */
	public static synchronized List<Place> of(User user) {
		List<Place> places = new ArrayList<Place>(saved(user));
		if (ROAMING.containsKey(user)) {
			places.addAll(ROAMING.get(user).values());
		}
		return places;
	}

	private static synchronized Answer list(Request request) throws Exception {
		User user = Accounts.user(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		JSONArray list = new JSONArray();
		for (Place place : saved(user)) {
			list.put(json(place));
		}
		return WeatherService.json(list);
	}

	/** Adds the place of the lat, lon and name headers; answers it. */
	private static synchronized Answer add(Request request) throws Exception {
		User user = Accounts.user(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		String name = request.header("name");
		double lat;
		double lon;
		try {
			lat = Double.parseDouble(String.valueOf(request.header("lat")));
			lon = Double.parseDouble(String.valueOf(request.header("lon")));
		} catch (NumberFormatException e) {
			// No place: the app shows its "valid location" dialog for this answer.
			return WeatherService.json(JSONObject.NULL);
		}
		if (name == null) {
			return WeatherService.status(400);
		}
		if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
			return WeatherService.json(JSONObject.NULL);
		}
		Place place = new Place(Integer.toString(++lastId), name, lat, lon);
		saved(user).add(place);
		return WeatherService.json(json(place));
	}

	private static synchronized Answer delete(Request request) throws Exception {
		User user = Accounts.user(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		boolean removed = saved(user).removeIf(place -> place.id.equals(request.match.group(1)));
		return WeatherService.json(new JSONObject().put("success", removed));
	}

	/** Keeps the position that the phone of cont_dev_id reports; answers the id of its place. */
	private static synchronized Answer mobileLocation(Request request) throws Exception {
		User user = Accounts.user(request);
		if (user == null) {
			return WeatherService.status(401);
		}
		String device = String.valueOf(request.param("cont_dev_id"));
		Map<String, Place> devices = ROAMING.computeIfAbsent(user, u -> new LinkedHashMap<String, Place>());
		Place old = devices.get(device);
		Place place = new Place(old != null ? old.id : Integer.toString(++lastId), ROAMING_NAME,
				Double.parseDouble(request.param("lat")), Double.parseDouble(request.param("lon")));
		devices.put(device, place);
		return WeatherService.json(new JSONObject().put("success", true).put("loc_id", place.id));
	}

	private static JSONObject json(Place place) throws Exception {
		JSONObject near = Geocoder.nearest(place.lat, place.lon);
		JSONObject address = new JSONObject().put("city", near.getString("name")).put("stateCode", near.getString("state"));
		return new JSONObject().put("id", place.id).put("name", place.name).put("latitude", place.lat)
				.put("longitude", place.lon).put("address", address.toString());
	}

	private static List<Place> saved(User user) {
		List<Place> places = SAVED.get(user);
		if (places == null) {
			places = new ArrayList<Place>();
			SAVED.put(user, places);
		}
		return places;
	}
}
