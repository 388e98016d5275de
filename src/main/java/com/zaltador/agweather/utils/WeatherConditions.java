/*
 * Builds weather icon file names from a condition abbreviation and zoom level.
 */
package com.zaltador.agweather.utils;

public class WeatherConditions 
{
	public static final String ICON_IMAGE_FORMAT = "png";
	
	public static String getImageIconName(String abbr, int zoomLvl)
    {
    	return getImageIconName(abbr, zoomLvl, ICON_IMAGE_FORMAT);
    }
    
    /**
     * Joins the parts as abbr_zoom.format; for example, "rain", 3 and png give rain_3.png, and a
     * null abbreviation returns null.
     */
    public static String getImageIconName(String abbr, int zoomLvl, String iconFormat) 
    {
        String iconName = null;

        if (abbr != null) 
        {
            iconName = abbr + "_" + zoomLvl + "." + iconFormat;
        }

        return iconName;
    }
    
}
