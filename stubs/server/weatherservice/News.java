/*
 * Stand-in for the weather service's news feed: the blogs, news items and videos of
 * data/news.json (read on every request, so an edit shows at once), and the player HTML of a
 * video, built for the asked width and height.
 */
package weatherservice;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import weatherservice.WeatherService.Answer;
import weatherservice.WeatherService.Request;

public final class News {

	private News() {
	}

	static void register() {
		WeatherService.route("GET", "/rest/ag/agweather/news", News::news);
		WeatherService.route("GET", "/rest/ag/video/display/([A-Za-z0-9_-]+)", News::video);
	}

	private static Answer news(Request request) throws Exception {
		if (Accounts.user(request) == null) {
			return WeatherService.status(401);
		}
		JSONObject feed = feed();
		JSONArray answer = new JSONArray();
		for (String part : new String[] { "blogs", "news", "videos" }) {
			answer.put(new JSONObject().put(part, feed.getJSONArray(part)));
		}
		return WeatherService.json(answer);
	}

	private static Answer video(Request request) throws Exception {
		if (Accounts.user(request) == null) {
			return WeatherService.status(401);
		}
		String code = request.match.group(1);
		JSONArray videos = feed().getJSONArray("videos");
		for (int i = 0; i < videos.length(); i++) {
			if (code.equals(videos.getJSONObject(i).getString("embedCode"))) {
				int width = Integer.parseInt(request.param("width"));
				int height = Integer.parseInt(request.param("height"));
				String html = "<html><body style=\"margin:0\"><iframe width=\"" + width + "\" height=\"" + height
						+ "\" src=\"http://www.farm-portal.example/video/embed/" + code
						+ "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
				return new Answer(200, "text/html", html.getBytes(StandardCharsets.UTF_8));
			}
		}
		return WeatherService.status(404);
	}

	private static JSONObject feed() throws Exception {
		return new JSONObject(WeatherService.readData("news.json"));
	}
}
