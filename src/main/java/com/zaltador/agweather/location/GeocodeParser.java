/*
 * Turns a geocoding JSON response string into a list of MyAddress objects. The top-level "status"
 * is read first, and only when it equals "ok" (ignoring case) are up to maxResults entries of
 * "results" read. Each entry supplies the formatted address, the location's lat/lng, the viewport
 * spans and the locality, admin area, country and postal code found among its address components.
 * Every JSON lookup has its own try/catch, so a missing or mistyped field is logged and skipped
 * without ending the parse. The list is kept in a static field, hence the synchronized method;
 * each successful call builds a new list, so a list returned earlier is not changed by later
 * calls.
 */
package com.zaltador.agweather.location;

import android.location.Address;

import com.google.android.maps.GeoPoint;
import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.map.activity.SoldafenMapActivity;
import com.zaltador.agweather.utils.ConstantCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeParser 
{
	/** TAG **/
	private static final String TAG = "GeocodeParser"; //$NON-NLS-1$
	
	/**
	 * Stays null on every failure path, because a new list is only assigned once a non-empty
	 * "results" array is found.
	 */
	private static List<Address> listAddresses = null;	
	
	/**
	 * Synchronized, since the list being built is a field that every call shares.
	 * @param resp contains the response returned by the request
	 * @param maxResults the maximum number of addresses to parse
	 * @return the list of addresses
	 */
	public static synchronized List<Address> parse(String resp, int maxResults)
	{				
		// results of a previous call must not be returned for this response
		listAddresses = null;
		
		JSONObject jObject = null;
		try {
			// Text that is not valid JSON leaves jObject null, so the method returns null.
			jObject = new JSONObject(resp);
		} catch (JSONException e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		
		if(jObject!=null)
		{
			try {
				// toString(3) pretty-prints with an indent of three for the log only; a failure
				// here does not stop parsing.
				AndroidLog.i(TAG, jObject.toString(3));
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			
			// A missing "status" makes getString throw and leaves this empty string, which fails
			// the "ok" test below, so the result is null.
			String status = "";
			try {
				status = jObject.getString("status");
			} catch (JSONException e) {
				AndroidLog.printStackTrace(TAG, e);
			}
			if(status!=null && status.equalsIgnoreCase("ok"))
			{
				JSONArray jArray = null;
				try {
					jArray = jObject.getJSONArray("results");
				} catch (JSONException e) {
					AndroidLog.printStackTrace(TAG, e);
				}
				if(jArray!=null && jArray.length()>0)
				{
					// Caps the loop at the smaller count: for example, 5 results with maxResults 1
					// gives one address, and maxResults 0 gives an empty list rather than null.
					int nbResult = Math.min(jArray.length(), maxResults);
					// Created before the loop, so results whose entries are all non-objects still
					// give an empty list, not null.
					listAddresses = new ArrayList<Address>();
					for(int i=0;i<nbResult;i++)
					{						
						JSONObject jObjectResult = null;
						try {
							jObjectResult = jArray.getJSONObject(i);
						} catch (JSONException e) {
							AndroidLog.printStackTrace(TAG, e);
						}
						if(jObjectResult!=null)
						{
							// Each result becomes a MyAddress so the formatted text and viewport
							// spans can travel with the standard Address fields.
							MyAddress address = new MyAddress(ConstantCodes.LOCALE_DEFAULT);
							try {
								address.setFormattedAddress(jObjectResult.getString("formatted_address"));
								AndroidLog.i(TAG, "Formatted address = " + address.getFormattedAddress());
							} catch (JSONException e) {
								AndroidLog.printStackTrace(TAG, e);
							}
							JSONObject jObjectGeometry = null;
							try {
								jObjectGeometry = jObjectResult.getJSONObject("geometry");
							} catch (JSONException e) {
								AndroidLog.printStackTrace(TAG, e);
							}
							if(jObjectGeometry!=null)
							{
								JSONObject jObjectLocation = null;
								try {
									jObjectLocation = jObjectGeometry.getJSONObject("location");
								} catch (JSONException e) {
									AndroidLog.printStackTrace(TAG, e);
								}
								if(jObjectLocation!=null)
								{
									try {
										// Latitude and longitude are set in separate try blocks,
										// so one missing key does not prevent the other from being
										// set.
										address.setLatitude(jObjectLocation.getDouble("lat"));
									} catch (JSONException e) {
										AndroidLog.printStackTrace(TAG, e);
									}
									try {
										address.setLongitude(jObjectLocation.getDouble("lng"));
									} catch (JSONException e) {
										AndroidLog.printStackTrace(TAG, e);
									}
								}
								JSONObject jObjectViewport = null;
								try {
									jObjectViewport = jObjectGeometry.getJSONObject("viewport");
								} catch (JSONException e) {
									AndroidLog.printStackTrace(TAG, e);
								}
								if(jObjectViewport!=null)
								{
									// Corners default to 0, so a missing corner or coordinate
									// makes the span measured against the point built from 0,0.
									double swLat = 0 , swLng = 0, neLat = 0, neLng = 0;
									JSONObject jObjectSW = null;
									try {
										jObjectSW = jObjectViewport.getJSONObject("southwest");
									} catch (JSONException e) {
										AndroidLog.printStackTrace(TAG, e);
									}
									if(jObjectSW!=null)
									{
										try {
											swLat = jObjectSW.getDouble("lat");
										} catch (JSONException e) {
											AndroidLog.printStackTrace(TAG, e);
										}
										try {
											swLng = jObjectSW.getDouble("lng");
										} catch (JSONException e) {
											AndroidLog.printStackTrace(TAG, e);
										}
									}
									JSONObject jObjectNE = null;
									try {
										jObjectNE = jObjectViewport.getJSONObject("northeast");
									} catch (JSONException e) {
										AndroidLog.printStackTrace(TAG, e);
									}
									if(jObjectNE!=null)
									{
										try {
											neLat = jObjectNE.getDouble("lat");
										} catch (JSONException e) {
											AndroidLog.printStackTrace(TAG, e);
										}
										try {
											neLng = jObjectNE.getDouble("lng");
										} catch (JSONException e) {
											AndroidLog.printStackTrace(TAG, e);
										}
									}
									GeoPoint gpNE = SoldafenMapActivity.getPoint(neLat, neLng);
									GeoPoint gpSW = SoldafenMapActivity.getPoint(swLat, swLng);
									// Taking the absolute difference makes the span independent of
									// which corner is larger; for example, E6 latitudes 40500000
									// and 40200000 give 300000, logged as 0.3.
									int latitudeSpan = Math.abs(gpNE.getLatitudeE6() - gpSW.getLatitudeE6());
									int longitudeSpan = Math.abs(gpNE.getLongitudeE6() - gpSW.getLongitudeE6());
									AndroidLog.i(TAG, "latitudeSpan = " + (double)latitudeSpan/1E6+" | longitudeSpan = " + (double)longitudeSpan/1E6);								
									// Only set when a viewport exists; otherwise both spans keep
									// MyAddress's default of 0.
									address.setLatitudeSpanE6(latitudeSpan);
									address.setLongitudeSpanE6(longitudeSpan);			
								}
							}
							JSONArray jArrayAC = null;
							try {
								jArrayAC = jObjectResult.getJSONArray("address_components");
							} catch (JSONException e) {
								AndroidLog.printStackTrace(TAG, e);
							}
							if(jArrayAC!=null)
							{
								// A component can list several types and each one is checked, so a
								// later component of the same type overwrites the value set by an
								// earlier one.
								for(int j=0;j<jArrayAC.length();j++)
								{
									JSONObject jObjectAC = null;
									try {
										jObjectAC = jArrayAC.getJSONObject(j);
									} catch (JSONException e) {
										AndroidLog.printStackTrace(TAG, e);
									}
									if(jObjectAC!=null)
									{
										JSONArray jArrayT = null;
										try {
											jArrayT = jObjectAC.getJSONArray("types");
										} catch (JSONException e) {
											AndroidLog.printStackTrace(TAG, e);
										}
										if(jArrayT!=null)
										{
											for(int k=0;k<jArrayT.length();k++)
											{
												String type = null;
												try {
													type = jArrayT.getString(k);
												} catch (JSONException e) {
													AndroidLog.printStackTrace(TAG, e);
												}
												if(type!=null)
												{
													// Locality and admin area take short_name, country
													// takes short_name as code and long_name as name,
													// and postal code takes long_name.
													if(type.equalsIgnoreCase("locality"))
													{
														try {
															address.setLocality(jObjectAC.getString("short_name"));
														} catch (JSONException e) {
															AndroidLog.printStackTrace(TAG, e);
														}
													}
													else if(type.equalsIgnoreCase("administrative_area_level_1"))
													{
														try {
															address.setAdminArea(jObjectAC.getString("short_name"));
														} catch (JSONException e) {
															AndroidLog.printStackTrace(TAG, e);
														}
													}
													else if(type.equalsIgnoreCase("country"))
													{
														try {
															// If short_name is missing, the exception also skips
															// long_name, so neither is set; if only long_name is
															// missing, the code is set without a name.
															address.setCountryCode(jObjectAC.getString("short_name"));
															address.setCountryName(jObjectAC.getString("long_name"));
														} catch (JSONException e) {
															AndroidLog.printStackTrace(TAG, e);
														}
													}
													else if(type.equalsIgnoreCase("postal_code"))
													{
														try {
															address.setPostalCode(jObjectAC.getString("long_name"));
														} catch (JSONException e) {
															AndroidLog.printStackTrace(TAG, e);
														}
													}
												}
											}
										}
									}
								}
							}							
							// Added even if every field lookup failed, so an entry may carry
							// nothing beyond its locale.
							listAddresses.add(address);							
						}
					}
				}
			}
		}
		
		// Either null, for invalid JSON, a non-ok status or no results, or the list just built.
		return listAddresses;
	}
}
