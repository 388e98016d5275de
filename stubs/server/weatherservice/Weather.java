/*
 * Stand-in for the weather service's weather data: the current conditions, hourly and daily
 * forecasts, precipitation timer and wind status of the station nearest the asked point, and the
 * NWS bulletins whose area covers it. Stations and bulletins come from data/stations.json, kept in
 * English units; an answer to cntry ca is converted to metric. A point farther than COVERAGE_KM
 * from every station is outside the service's coverage and gets no data.
 */
package weatherservice;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weatherservice.WeatherService.Request;
import weatherservice.WeatherService.Route;

public final class Weather {

	static final double COVERAGE_KM = 500;
	/** How far ahead the wind monitor looks. */
	static final int WIND_HOURS = 12;

	private static final List<String> TEMPERATURES = Arrays.asList("highTemp", "lowTemp", "feelsLikeHighTemp",
			"feelsLikeLowTemp", "dewPoint");
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE MMM d", Locale.US);
	private static final DateTimeFormatter OBSERVED = DateTimeFormatter.ofPattern("h:mm a z MMM d", Locale.US);
	private static final DateTimeFormatter ISO = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
	/** The precipitation timer's time format, which the app parses. */
	private static final DateTimeFormatter TIMER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.US);

	/** A station of the data file. */
	public static final class Station {
		public final String name;
		public final double lat;
		public final double lon;
		final JSONObject data;

		Station(JSONObject data) throws JSONException {
			this.data = data;
			name = data.getString("name");
			lat = data.getDouble("latitude");
			lon = data.getDouble("longitude");
		}
	}

	/** An answer made for the station nearest the asked point, in the asked units, from the given hour on. */
	private interface StationAnswer {
		Object make(Station station, boolean metric, ZonedDateTime hour, Request request) throws Exception;
	}

	private Weather() {
	}

	static void register() {
		WeatherService.route("GET", "/rest/weather/conditions/current/display", atStation(Weather::current));
		WeatherService.route("GET", "/rest/weather/forecast/hourly/display", atStation(Weather::hourly));
		WeatherService.route("GET", "/rest/weather/forecast/daily/display", atStation(Weather::daily));
		WeatherService.route("GET", "/rest/weather/forecast/precipTimer", atStation(Weather::precipTimer));
		WeatherService.route("GET", "/rest/weather/windStatus", atStation(Weather::windStatus));
		WeatherService.route("GET", "/rest/weather/severe/bulletins", Weather::bulletins);
	}

	/** The station nearest the point, or null when none is within the coverage. */
	public static Station nearest(double lat, double lon) throws Exception {
		JSONArray stations = new JSONObject(WeatherService.readData("stations.json")).getJSONArray("stations");
		Station nearest = null;
		double nearestKm = COVERAGE_KM;
		for (int i = 0; i < stations.length(); i++) {
			Station station = new Station(stations.getJSONObject(i));
			double km = WeatherService.km(lat, lon, station.lat, station.lon);
			if (km <= nearestKm) {
				nearest = station;
				nearestKm = km;
			}
		}
		return nearest;
	}

	private static Route atStation(StationAnswer answer) {
		return request -> {
			if (Accounts.user(request) == null) {
				return WeatherService.status(401);
			}
			Station station = nearest(Double.parseDouble(request.param("lat")), Double.parseDouble(request.param("lon")));
			if (station == null) {
				return WeatherService.status(204);
			}
			// localTZ is a parameter on most calls, a header on the daily forecast and absent on the hourly one.
			String zone = request.param("localTZ") != null ? request.param("localTZ") : request.header("localTZ");
			ZonedDateTime hour = ZonedDateTime.now(ZoneId.of(zone != null ? zone : station.data.getString("timeZone")))
					.truncatedTo(ChronoUnit.HOURS);
			return WeatherService.json(answer.make(station, "ca".equals(request.header("cntry")), hour, request));
		};
	}

	private static JSONObject current(Station station, boolean metric, ZonedDateTime hour, Request request)
			throws JSONException {
		return inUnits(station, station.data.getJSONObject("current"), metric).put("observedDateTimeFormatted",
				hour.format(OBSERVED));
	}

	private static JSONArray hourly(Station station, boolean metric, ZonedDateTime hour, Request request)
			throws JSONException {
		JSONArray hours = station.data.getJSONArray("hourly");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < Math.min(Integer.parseInt(request.param("hours")), hours.length()); i++) {
			answer.put(inUnits(station, hours.getJSONObject(i), metric).put("speedUnits", metric ? "km/h" : "mph")
					.put("validDateTime", hour.plusHours(i).format(ISO))
					.put("validDateTimeFormatted", hour.plusHours(i).format(CLOCK)));
		}
		return answer;
	}

	private static JSONArray daily(Station station, boolean metric, ZonedDateTime hour, Request request)
			throws JSONException {
		JSONArray days = station.data.getJSONArray("daily");
		ZonedDateTime today = hour.truncatedTo(ChronoUnit.DAYS);
		JSONArray answer = new JSONArray();
		for (int i = 0; i < Math.min(Integer.parseInt(request.param("days")), days.length()); i++) {
			answer.put(inUnits(station, days.getJSONObject(i), metric)
					.put("validDateTime", today.plusDays(i).format(ISO))
					.put("validDateTimeFormatted", today.plusDays(i).format(DAY)));
		}
		return answer;
	}

	/**
	 * The app copies this answer into its bean by reflection, each key into the field of that name
	 * only when the raw JSON type matches, so it is written out by hand: a whole double keeps its
	 * decimal point.
	 */
	private static String precipTimer(Station station, boolean metric, ZonedDateTime hour, Request request)
			throws JSONException {
		JSONObject timer = station.data.getJSONObject("precipTimer");
		ZonedDateTime now = ZonedDateTime.now(hour.getZone()).truncatedTo(ChronoUnit.MINUTES);
		timer.put("startTime", timer.has("startMinutes") ? now.plusMinutes(timer.getInt("startMinutes")).format(TIMER) : "");
		timer.put("stopTime", timer.has("stopMinutes") ? now.plusMinutes(timer.getInt("stopMinutes")).format(TIMER) : "");
		timer.remove("startMinutes");
		timer.remove("stopMinutes");
		timer.put("lastUpdate", now.format(TIMER)).put("updateTime", now.format(TIMER));
		timer.put("latitude", station.lat).put("longitude", station.lon);
		timer.put("amount", metric ? Math.round(timer.getDouble("amount") * 254) / 10.0 : timer.getDouble("amount"));
		timer.put("windSpeed", speed(timer.getInt("windSpeed"), metric));
		StringBuilder text = new StringBuilder();
		for (Iterator<String> keys = timer.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = timer.get(key);
			text.append(text.length() == 0 ? "{" : ",").append(JSONObject.quote(key)).append(':')
					.append(value instanceof String ? JSONObject.quote((String) value) : value.toString());
		}
		return text.append('}').toString();
	}

	/** From the hourly forecast: when the wind reaches the station's monitored speed, and when it drops again. */
	private static JSONObject windStatus(Station station, boolean metric, ZonedDateTime hour, Request request)
			throws JSONException {
		JSONArray hours = station.data.getJSONArray("hourly");
		int limit = station.data.getInt("windMonitorMph");
		int start = -1;
		int end = -1;
		for (int i = 0; i < WIND_HOURS && end < 0; i++) {
			boolean above = hours.getJSONObject(i).getInt("windSpeed") >= limit;
			if (above && start < 0) {
				start = i;
			} else if (!above && start >= 0) {
				end = i;
			}
		}
		String speed = speed(limit, metric) + (metric ? " km/h" : " mph");
		return new JSONObject().put("StatusColor", start < 0 ? "green" : start == 0 ? "red" : "yellow")
				.put("startTime", start < 0 ? "" : hour.plusHours(start).format(ISO))
				.put("endTime", end < 0 ? "" : hour.plusHours(end).format(ISO))
				.put("startMessage", start < 0 ? "All Clear" : start == 0 ? "Winds at or above " + speed + " now"
						: "Winds reach " + speed + " at " + hour.plusHours(start).format(CLOCK))
				.put("endMessage", end < 0 ? "" : "Winds drop below " + speed + " at " + hour.plusHours(end).format(CLOCK))
				.put("statusText", "Winds " + (start < 0 ? "below " : "at or above ") + speed + " for the next "
						+ WIND_HOURS + " hours")
				.put("settingsURL", "");
	}

	/** The bulletins whose area covers the point, each coloured by its type. */
	private static WeatherService.Answer bulletins(Request request) throws Exception {
		if (Accounts.user(request) == null) {
			return WeatherService.status(401);
		}
		double lat = Double.parseDouble(request.param("lat"));
		double lon = Double.parseDouble(request.param("lon"));
		JSONArray bulletins = new JSONObject(WeatherService.readData("stations.json")).getJSONArray("bulletins");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < bulletins.length(); i++) {
			JSONObject bulletin = bulletins.getJSONObject(i);
			if (covers(bulletin.getJSONArray("area"), lat, lon)) {
				int type = bulletin.getInt("bulletinType");
				// Warning red, watch yellow, advisory purple, none grey; a light tint.
				int[] rgb = new int[][] { { 128, 128, 128 }, { 255, 0, 0 }, { 255, 255, 0 }, { 128, 0, 128 } }[type];
				int alpha = 96;
				answer.put(new JSONObject().put("summaryText", bulletin.getString("summaryText"))
						.put("reportText", bulletin.getString("reportText")).put("bulletinType", String.valueOf(type))
						.put("bulletinColor", new JSONObject().put("transparency", "3").put("red", String.valueOf(rgb[0]))
								.put("green", String.valueOf(rgb[1])).put("blue", String.valueOf(rgb[2]))
								.put("RGB", String.valueOf(alpha << 24 | rgb[0] << 16 | rgb[1] << 8 | rgb[2]))
								.put("alpha", String.valueOf(alpha))));
			}
		}
		return WeatherService.json(answer);
	}

	/** A copy of a data entry with every value as text, in the asked units, and the station's keys. */
	private static JSONObject inUnits(Station station, JSONObject entry, boolean metric) throws JSONException {
		JSONObject answer = new JSONObject();
		for (Iterator<String> keys = entry.keys(); keys.hasNext();) {
			String key = keys.next();
			String value = entry.getString(key);
			if (TEMPERATURES.contains(key)) {
				value = String.valueOf(metric ? Math.round((entry.getInt(key) - 32) / 1.8) : entry.getInt(key));
			} else if (key.equals("windSpeed")) {
				value = entry.getInt(key) == 0 ? "Calm" : String.valueOf(speed(entry.getInt(key), metric));
			} else if (key.equals("precipAmount")) {
				value = metric ? String.format(Locale.US, "%.1f", entry.getDouble(key) * 25.4)
						: String.format(Locale.US, "%.2f", entry.getDouble(key));
			} else if (key.equals("visibility")) {
				value = String.valueOf(speed(entry.getInt(key), metric));
			}
			answer.put(key, value);
		}
		return answer.put("stationName", station.name).put("latitude", String.valueOf(station.lat))
				.put("longitude", String.valueOf(station.lon)).put("degreeUnits", metric ? "&deg;C" : "&deg;F");
	}

	/** Miles (per hour) to kilometres (per hour) when metric. */
	private static int speed(int miles, boolean metric) {
		return metric ? (int) Math.round(miles * 1.609344) : miles;
	}

	/** Whether the polygon of [lat, lon] points holds the point (ray casting). */
	private static boolean covers(JSONArray area, double lat, double lon) throws JSONException {
		boolean inside = false;
		for (int i = 0, j = area.length() - 1; i < area.length(); j = i++) {
			double latI = area.getJSONArray(i).getDouble(0), lonI = area.getJSONArray(i).getDouble(1);
			double latJ = area.getJSONArray(j).getDouble(0), lonJ = area.getJSONArray(j).getDouble(1);
			if ((latI > lat) != (latJ > lat) && lon < (lonJ - lonI) * (lat - latI) / (latJ - latI) + lonI) {
				inside = !inside;
			}
		}
		return inside;
	}
}
