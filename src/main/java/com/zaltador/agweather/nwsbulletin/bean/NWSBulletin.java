package com.zaltador.agweather.nwsbulletin.bean;

import com.soldafen.library.AndroidLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bulletin data read from a JSON object.
 */
public class NWSBulletin implements Serializable {
	private static final String TAG = "NWSBulletinAdapter";
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 8132173187409104001L;
	/**
	 * Alphanumeric portion of bulletin.
	 */
	private String reportText = "";
	/**
	 * Value of transparency.
	 */
	private String transparency = "";
	/**
	 * Value of red color.
	 */
	private String red = "";
	/**
	 * Value of blue color.
	 */
	private String blue = "";
	/**
	 * Value of green color.
	 */
	private String green = "";
	/**
	 * Value of RGB.
	 */
	private String RGB = "";
	/**
	 * Value of alpha.
	 */
	private String alpha = "";
	/**
	 * Summary of the bulletin text.
	 */
	private String summaryText = "";
	/**
	 * Type of bulletin.
	 */
	private String bulletinType = "";
	
	/**
	 * Initialize  bulletin data from JSONObject passed as body  
	 * @param body: JSONObject
	 */
	public NWSBulletin(JSONObject body){
		// With a null body every field keeps its default empty string, so getters never return
		// null from this constructor.
		if(body!=null){
			JSONObject color = null;
			// Each key is read in its own try so that a missing key, which makes getString throw,
			// leaves only that field at "" and the others are still read.
			try {
				reportText = body.getString("reportText");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				summaryText = body.getString("summaryText");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				bulletinType = body.getString("bulletinType");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			try {
				// If "bulletinColor" is absent, color stays null and all six color fields keep "".
				color = body.getJSONObject("bulletinColor");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			if(color!=null){
				// The six color reads share one try, so the first missing key stops the rest. The
				// combined "RGB" is optional: without it, RGB stays "" and alpha is still read.
				try {
					transparency=color.getString("transparency");
					red=color.getString("red");
					green=color.getString("green");
					blue=color.getString("blue");
					RGB=color.optString("RGB");
					alpha=color.getString("alpha");
				} catch (JSONException e) {
					AndroidLog.printStackTrace(TAG, e);
				}
			}
		}
	}
	/**
	 * Returns Alphanumeric portion of bulletin.
	 * @return String reportText Alphanumeric portion of bulletin.
	 * @see {@link NWSBulletin#reportText}
	 */
	public String getReportText(){
		return reportText;
	}
	/**
	 * Returns Value of transparency.
	 * @return String transparency Value of transparency.
	 * @see {@link NWSBulletin#transparency}
	 */
	public String getTransparency(){
		return transparency;
	}
	/**
	 * Returns Value of red color.
	 * @return String red Value of red color.
	 * @see {@link NWSBulletin#red}
	 */
	public String getRed(){
		return red;
	}
	/**
	 * Returns Value of green color.
	 * @return String green Value of green color.
	 * @see {@link NWSBulletin#green}
	 */
	public String getGreen(){
		return green;
	}
	/**
	 * Returns Value of blue color.
	 * @return String blue Value of blue color.
	 * @see {@link NWSBulletin#blue}
	 */
	public String getBlue(){
		return blue;
	}
	/**
	 * Returns Value of RGB.
	 * @return String RGB Value of RGB.
	 * @see {@link NWSBulletin#RGB}
	 */
	public String getRGB(){
		return RGB;
	}
	/**
	 * Returns Alpha value.
	 * @return String alpha Alpha value.
	 * @see {@link NWSBulletin#alpha}
	 */
	public String getAlpha(){
		return alpha;
	}
	/**
	 * Returns Summary of the bulletin text.
	 * @return String summaryText Summary of the bulletin text.
	 * @see {@link NWSBulletin#summaryText}
	 */
	public String getSummaryText(){
		return summaryText;
	}
	/**
	 * Returns Type of bulletin.
	 * @return String bulletinType Type of bulletin.
	 * @see {@link NWSBulletin#bulletinType}
	 */
	public String getBulletinType(){
		return bulletinType;
	}
}
