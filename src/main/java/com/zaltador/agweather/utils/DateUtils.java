/*
 * Converts date strings between the server's formats and display text: tooltip stamps, zoned and
 * RFC 3339 timestamps, epoch-millisecond animation steps, and issue dates relative to today. Each
 * public method parses with one SimpleDateFormat and formats with another, usually in the device's
 * default time zone. Parse failures are logged through AndroidLog and become an empty string, null
 * or the input itself, except in parseRFC3339Date, which throws. Three formatters are static and
 * shared, and sdf is created lazily by getSimpleDateFormat.
 */
package com.zaltador.agweather.utils;

import com.soldafen.library.AndroidLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	private static final String TAG = "DateUtils";
	private static final SimpleDateFormat dateFormatToolTipResponse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat dateFormatForToolTip = new SimpleDateFormat("h:mm a - MM/dd/yy");
	private final static SimpleDateFormat timeFormatForAnimation = new SimpleDateFormat("h:mm a");
	
	/**
	 * For example, "2013-05-01 14:30:00" gives "2:30 PM - 05/01/13", and input that parseDate
	 * cannot read gives "".
	 */
	public static String formateDateTime(String dateAsString) {
		StringBuffer tfDateTime = new StringBuffer();
		Date date = parseDate(dateAsString);
		tfDateTime.append(getFullDateTime(date));
		return tfDateTime.toString();
	}

	private static String getFullDateTime(Date date) {
		String dateTime = "";
		if (date != null) {
			dateTime = dateFormatForToolTip.format(date);
		}
		return dateTime;
	}

	/**
	 * Any exception is caught, so bad or missing input returns null instead of throwing.
	 */
	private static Date parseDate(String dateAsString) {
		Date date = null;
		try {
			date = dateFormatToolTipResponse.parse(dateAsString);
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		return date;
	}
	
	/**
	 * The zone abbreviation in input such as "Wed May 01, 2013 02:30 PM CDT" fixes the instant,
	 * and the same instant is written back in the device's default zone. Null, empty or
	 * unparseable input gives "".
	 */
	public static String parseLocalTimeZone(String localeTZ) {
		String timeZone = "";
		if(localeTZ!=null && !localeTZ.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd, yyyy hh:mm a z", ConstantCodes.LOCALE_DEFAULT);
			Date timeStamp = null;
			try {
				timeStamp = sdf.parse(localeTZ);
			} catch (ParseException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			if (timeStamp != null) {
				SimpleDateFormat targetFormat = new SimpleDateFormat("EEE MMM dd, yyyy hh:mm a z", ConstantCodes.LOCALE_DEFAULT);
				targetFormat.setTimeZone(TimeZone.getDefault());
				timeZone = targetFormat.format(timeStamp);
			}
		}
		return timeZone;
	}
	
	/**
	 * Offsets must contain a colon. "2013-05-01T10:20:30-05:00" splits at its last '-' into
	 * "-05:00", loses the colon to become "...30-0500", then parses. When the first pattern fails,
	 * the fallback cuts longer fractions to milliseconds, so ".123456" becomes ".123". An offset
	 * without a colon makes substring throw IndexOutOfBoundsException.
	 */
	public static Date parseRFC3339Date(String str) throws ParseException, IndexOutOfBoundsException {
	    Date d = new Date();
	    if(str.endsWith("Z")) {
	        try {
	            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	            s.setTimeZone(TimeZone.getTimeZone("UTC"));
	            d = s.parse(str);
	        } catch(ParseException pe) {
	            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
	            s.setTimeZone(TimeZone.getTimeZone("UTC"));
	            s.setLenient(true);
	            d = s.parse(str.replaceFirst("(\\.\\d{3})\\d+", "$1"));
	        }
	    }else {
	        int inset0 = Math.max(str.lastIndexOf('-'), str.lastIndexOf('+'));
	        String dstr0 = str.substring(0, inset0);
	        String dstr1 = str.substring(inset0);
	
	        String dstr = dstr0;
	
	        // drop the colon from the offset so "Z" can parse it
	        int inset1 = dstr1.indexOf(':');
	        String dstr2 = dstr1.substring(0, inset1);
	        String dstr3 = dstr1.substring(inset1 + 1);
	        dstr += dstr2 + dstr3;
	        
	        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	        try {
	            d = s.parse(dstr);
	        } catch(ParseException pe) {
	            s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");
	            s.setLenient(true);
	            d = s.parse(dstr.replaceFirst("(\\.\\d{3})\\d+", "$1"));
	        }
	    }
	    return d;
	}
	
	public static String parseRFC822Date(String localeTZ) {
		String timeZone = "";
		if(localeTZ!=null && !localeTZ.equals("")) {
			// unparseable input is returned unchanged
			timeZone = localeTZ;
			SimpleDateFormat timeFormat = null;
			// Any 'Z' in the text selects the UTC pattern, not only a trailing one; the result is
			// "hh:mm a MM/dd/yy z" in the device's zone.
			if(localeTZ.contains("Z")) {
				timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'", ConstantCodes.LOCALE_DEFAULT);
				timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));				
			} else {
				timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", ConstantCodes.LOCALE_DEFAULT);
			}
			Date timeStamp = null;
			try {
				timeStamp = timeFormat.parse(localeTZ);
			} catch (ParseException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			if (timeStamp != null) {
				SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a MM/dd/yy z", ConstantCodes.LOCALE_DEFAULT);
				targetFormat.setTimeZone(TimeZone.getDefault());
				timeZone = targetFormat.format(timeStamp);
			}
		}
		return timeZone;
	}

	/**
	 * Null until getSimpleDateFormat first runs; getYesterdayDate reads this field directly.
	 */
	private static SimpleDateFormat sdf=null;
	
	
	/**
	 * The input is epoch milliseconds as text. Null, "", the literal "null" and non-numeric input
	 * all return null; otherwise the result is in the device zone, such as "2:30 PM".
	 */
	public static String getTimeForAnimation(String nextStepDate) {
	    if(nextStepDate!=null && !nextStepDate.equals("") && !nextStepDate.equals("null")) {
	        Date nextStepDateObj = null;
	        try {
	            nextStepDateObj = new Date(Long.parseLong(nextStepDate));
	        } catch (NumberFormatException e) {
	            AndroidLog.printStackTrace(TAG, e);
	        }
	        if (nextStepDateObj != null) {
	            return timeFormatForAnimation.format(nextStepDateObj);
	        }
	    }
	    return null;
	}

	/**
	 * Only the calendar day matters, because yyyy-MM-dd strings are compared. An issue at 9:05 AM
	 * today gives "Issued Today at 9:05AM", and one from yesterday gives "Issued Yesterday at
	 * 9:05AM". Any other day, including a future one, gives a date such as "Issued on 05/01/2013".
	 */
	public static String getIssueDateTime(Date date) {
		String formattedDateTime = null;
		if (date != null) {
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat time = new SimpleDateFormat("h:mma");
			String strTime = time.format(date);
			// getTodayDate must run before getYesterdayDate: it creates sdf, which
			// getYesterdayDate uses without a null check.
			String today = getTodayDate();
			String yesterday = getYesterdayDate();
			String issueDateStr = getIssueDateInString(date);
			if (issueDateStr.equals(yesterday)) {
				formattedDateTime = "Issued Yesterday at " + strTime;
			} else if (issueDateStr.equals(today)) {
				formattedDateTime = "Issued Today at " + strTime;
			} else {
				formattedDateTime = "Issued on " + df.format(date);
			}
		}
		return formattedDateTime;
	}

	private static String getIssueDateInString(Date date) {
		return getSimpleDateFormat().format(date);
	}

	private static String getTodayDate() {
		Date today = Calendar.getInstance().getTime();
		return getSimpleDateFormat().format(today);
	}

	private static String getYesterdayDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		Date yesterday = calendar.getTime();
		return sdf.format(yesterday);
	}

	private static SimpleDateFormat getSimpleDateFormat() {
		if (sdf == null) {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf;
		} else {
			return sdf;
		}
	}
	
	/**
	 * Takes the standard-time short name and maps it to a US zone id by substring match, so a zone
	 * named MST gives "US/Mountain". Any other name, such as "GMT+05:30", falls back to
	 * "US/Central", and a null name returns null.
	 */
	public static String getLocatTZ() {
	    String locTZ = "";
	    TimeZone tz = TimeZone.getDefault();
	    locTZ = tz.getDisplayName(false, TimeZone.SHORT);
	    String usLocTZ = null;
	    if (locTZ != null) 
	    {
	    	if (locTZ.contains("CST") || locTZ.contains("CDT"))
	    			usLocTZ = "US/Central";
	    	else if(locTZ.contains("EST") || locTZ.contains("EDT"))
	    		usLocTZ = "US/Eastern";
	    	else if(locTZ.contains("PST") || locTZ.contains("PDT"))
	    		usLocTZ = "US/Pacific";
	    	else if(locTZ.contains("MST") || locTZ.contains("MDT"))
	    		usLocTZ = "US/Mountain";
	    	else if(locTZ.contains("AKST") || locTZ.contains("AKDT"))
	    		usLocTZ = "US/Alaska";
	    	else 
	    		usLocTZ = "US/Central";
	    	
	    }
	    return usLocTZ;
	}
}
