/*
 * Stand-in for the map layer renderer of the weather service: the ground-overlay image of a
 * layer (a plain PNG of the asked size in one semi-transparent colour a layer, with the
 * time of its data in the Set-Cookie header) and the animation timeline of the animated layers,
 * computed from the asked length and interval.
 */
package weatherservice;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import weatherservice.WeatherService.Answer;
import weatherservice.WeatherService.Request;

public final class MapLayers {

	/** The colour of each layer, as ARGB. */
	private static final Map<String, Integer> COLORS = new HashMap<String, Integer>();

	static {
		COLORS.put("COMPOSITE_RADAR", 0x8000C000);
		COLORS.put("FUTURE_RADAR", 0x80C000C0);
		COLORS.put("SATELLITE", 0x80808080);
		COLORS.put("NWS_BULLETINS", 0x80FF0000);
		COLORS.put("RAINFALL_ESTIMATE_TODAY", 0x800000FF);
		COLORS.put("TEMPERATURE", 0x80FF8000);
		COLORS.put("WX_CONDITIONS", 0x8000C0C0);
		COLORS.put("WIND_ARROWS", 0x80C0C000);
		COLORS.put("STORM_CORRIDORS", 0x80800000);
		COLORS.put("DEWPOINT", 0x80008080);
		COLORS.put("HUMIDITY", 0x80000080);
	}

	private static final long MINUTE = 60000;

	private static volatile boolean cutNextFrame;

	private MapLayers() {
	}

	static void register() {
		WeatherService.route("GET", "/(dtnlayers|online)/servlet/GetGroundOverlay", MapLayers::groundOverlay);
		WeatherService.route("GET", "/maplayers/servlet/GetAnimationTimeline", MapLayers::timeline);
	}

	/** The operator's call: the connection of the next animation frame's image drops halfway. */
	public static void cutNextFrame() {
		cutNextFrame = true;
	}

	/** The layer's image for the asked view; an animation frame is of the time its frame names. */
	private static Answer groundOverlay(Request request) throws Exception {
		Integer color = COLORS.get(request.param("layerName"));
		if (color == null) {
			return WeatherService.status(404);
		}
		BufferedImage image = new BufferedImage(Integer.parseInt(request.param("xExtent")),
				Integer.parseInt(request.param("yExtent")), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(color, true));
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		String frame = request.param("frame");
		long time = frame != null ? Long.parseLong(frame) : latest(5);
		Answer answer = new Answer(200, "image/png", png.toByteArray()).header("Set-Cookie",
				"{\"timestamp\":" + time + ",\"tooltipCached\":false}");
		if (frame != null && cutNextFrame) {
			cutNextFrame = false;
			answer.cut = true;
		}
		return answer;
	}

	/**
	 * One entry a layer: animLength / animInterval frames, animInterval minutes apart, ending at
	 * the latest one (a forecast layer begins there instead).
	 */
	private static Answer timeline(Request request) throws Exception {
		if (Accounts.user(request) == null) {
			return WeatherService.status(401);
		}
		List<String> names = request.params("layerName");
		List<String> intervals = request.params("animInterval");
		List<String> lengths = request.params("animLength");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < names.size(); i++) {
			int interval = Integer.parseInt(intervals.get(i));
			int count = Integer.parseInt(lengths.get(i)) / interval;
			long latest = latest(interval);
			long first = names.get(i).equals("FUTURE_RADAR") ? latest : latest - (count - 1) * interval * MINUTE;
			JSONArray frames = new JSONArray();
			for (int frame = 0; frame < count; frame++) {
				frames.put(Long.toString(first + frame * interval * MINUTE));
			}
			answer.put(new JSONObject().put("symbolicName", names.get(i)).put("animInterval", interval)
					.put("batchTS", Long.toString(latest)).put("animationFrames", frames));
		}
		return WeatherService.json(answer);
	}

	/** The time of the latest data of a layer made every that many minutes. */
	private static long latest(int minutes) {
		long step = minutes * MINUTE;
		return System.currentTimeMillis() / step * step;
	}
}
