package com.zaltador.agweather.alerts.helper;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.alerts.bean.AlertBean;
import com.zaltador.agweather.utils.GeneralUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks read state of alerts by id in a cached JSON array of {"alertId", "isRead"} objects, plus
 * a running unread count. All methods lock on the class, guarding both static fields.
 */
public class AlertsHelper {

	private static final String TAG = "AlertsHelper";
	
	private static int unreadAlerts = 0;
	private static JSONArray cacheAlertJsonArray = null;
	
	/**
	 * Method gets the number of unread alerts
	 * @return unreadAlerts, is the number of alerts tat are unread
	 */
	public static synchronized int getUnreadAlerts() {
		AndroidLog.d(TAG, "getUnreadAlerts() ===> " + unreadAlerts);
		return unreadAlerts;
	}
	
	/**
	 * Method sets the CacheAlertsArray object to null
	 */
	public static synchronized void resetCacheAlertJsonArray(){
		// The next saveAlertsInCache call then reloads the array from ALERTIDS.TXT.
		cacheAlertJsonArray = null;
	}
	
	/**
	 * Method checks for the unread alerts based on the cache file present
	 * @param alertBeanList, all the alerts bean
	 * @return ArrayList<AlertBean> alertBeanList, includes isRead flag updated for each alert
	 */
	public static synchronized ArrayList<AlertBean> saveAlertsInCache(ArrayList<AlertBean> alertBeanList){
		
		if(alertBeanList != null && alertBeanList.size() > 0) {
			// Every alert counts as unread until a matching cache entry marked read is found.
			unreadAlerts = alertBeanList.size();
				
				//get cacheAlertJsonArray
				if(cacheAlertJsonArray == null) {
					// Loaded once and then reused until resetCacheAlertJsonArray clears it.
					setCacheJsonArray();
				}
			try {
				
				if(cacheAlertJsonArray != null && cacheAlertJsonArray.length() > 0) {
				
					for(int i = 0; i < alertBeanList.size() ; i++) {
						
						boolean bAlertFound = false;
												
						for(int j = 0; j < cacheAlertJsonArray.length() ; j++) {												
	
							// Matches by id and stops at the first hit, so a duplicate id in the
							// cache is never checked.
							if(alertBeanList.get(i).getId().equals(cacheAlertJsonArray.getJSONObject(j).getString("alertId"))) {
								//check if alert is already read
								if(cacheAlertJsonArray.getJSONObject(j).getBoolean("isRead")) {
									unreadAlerts--;
									alertBeanList.get(i).setRead(true);	
								}																
								
								bAlertFound = true;
								
								break;
							}
								
						}						
						
						// Ids not yet in the cache are appended as unread.
						if(!bAlertFound) {
							//add alert id into cache json array
							JSONObject jAlertObj = new JSONObject();
							jAlertObj.put("alertId", alertBeanList.get(i).getId());
							jAlertObj.put("isRead", false);
							
							cacheAlertJsonArray.put(jAlertObj);						
						}
				
					}
					
				}
				else {
					for(int i = 0; i < alertBeanList.size() ; i++) {
						JSONObject jAlertObj = new JSONObject();
						jAlertObj.put("alertId", alertBeanList.get(i).getId());
						jAlertObj.put("isRead", false);

						// The array stays null when the file held text that could not be parsed as
						// JSON.
						if(cacheAlertJsonArray != null)
							cacheAlertJsonArray.put(jAlertObj);
					}
				}
				
				
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}	
						
			AndroidLog.d(TAG, "Unread Alerts in AlertsHelper ===> " + unreadAlerts);		
		}
		
		return alertBeanList;
	}
	
	/**
	 * Method loads the CacheAlertsArray from the cache file
	 * @return JSONarray cacheAlertJsonArray, is the object of the read/unread alerts
	 */
	public static synchronized JSONArray setCacheJsonArray(){
				
		String fileContents = GeneralUtils.read(AgweatherApplication.getAppContext(), "ALERTIDS.TXT");
		
		try {
			// A missing or empty file gives an empty array, so every alert then counts as unread.
			if(fileContents != null && !fileContents.equals(""))
				cacheAlertJsonArray = new JSONArray(fileContents);
			else
				cacheAlertJsonArray = new JSONArray();
		} catch (JSONException e) {
			// On a parse failure the field keeps its earlier value, which is null when called from
			// saveAlertsInCache.
			AndroidLog.printStackTrace(TAG, e);		
		}
		
		return cacheAlertJsonArray;
	}
	
	/**
	 * Method sets the number of unread alerts
	 * @param unreadAlerts, is the number of alerts tat are unread
	 */
	public static synchronized void setUnreadAlerts(int unreadAlerts) {
		AlertsHelper.unreadAlerts = unreadAlerts;
	}
	
	/**
	 * Method updates the CacheAlertsArray object with the alert id that are read
	 * @param clickedItemAlertId, is the id of the alert which is read
	 */
	public static synchronized void updateCacheJsonArray(String clickedItemAlertId, boolean bIncreaseALertCnt){
		
		AndroidLog.d(TAG, "*** inside updateCacheJsonArray ***");	
		
		if(cacheAlertJsonArray != null && cacheAlertJsonArray.length() > 0) {
		   	
			for(int i = 0; i < cacheAlertJsonArray.length() ; i++) {
	    		try {
					JSONObject alertObj = cacheAlertJsonArray.getJSONObject(i);
					
					// Only an entry that is still unread is counted down, so clicking the same
					// alert twice lowers the count once.
					if(alertObj.getString("alertId").equals(clickedItemAlertId) && !alertObj.getBoolean("isRead")) {
						unreadAlerts--;
						
						alertObj.put("isRead", true);
						cacheAlertJsonArray.put(i, alertObj);
						
						break;
					}
				} catch (JSONException e) {
					AndroidLog.printStackTrace(TAG, e);
				}
	    	}									
		}
		
		AndroidLog.d(TAG, "unread alerts in updateCacheJsonArray ===> " + unreadAlerts);
		AndroidLog.d(TAG, "*** updateCacheJsonArray ends ***");
		
	}
}
