/*
 * Turns server JSON replies into bean objects: one static method builds an AuthenticationBean with
 * its list of registered components and token, the other builds a Registration. Neither method
 * keeps state; each returns null for null input, and on a JSON error it logs the stack trace and
 * returns the partly filled bean instead of throwing.
 */
package com.zaltador.agweather.subscription.parser;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.subscription.bean.RegisteredComponents;
import com.zaltador.agweather.subscription.bean.Registration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to parse the JSON responses obtained from the server for registration and authentication, including the subscription token
 */
public class Parser {
    /**
     * Log tag shared by both methods when printing a JSONException.
     */
    private static final String TAG = "SubscriptionRegistrationParser";
    public static AuthenticationBean parseAuthenticationResponse(final String response){
        AuthenticationBean authenticationBeanObj = null;
        if(response != null) {

            try{
                // The bean exists before parsing starts, so unparseable text still returns a
                // non-null, empty bean.
                authenticationBeanObj = new AuthenticationBean();

                JSONObject jsonObj = new JSONObject(response);
                if(jsonObj != null){
                    authenticationBeanObj.setMustRegister(jsonObj.getBoolean("mustRegister"));
                    authenticationBeanObj.setNotificationStatus(jsonObj.getString("notificationStatus"));
                    // getJSONArray throws when the key is absent, so such a reply keeps
                    // mustRegister and notificationStatus but never gets a component list or
                    // token; an empty array yields an empty list.
                    JSONArray jsonArray = jsonObj.getJSONArray("registeredComponents");
                    ArrayList<RegisteredComponents> registeredComponentsArrayList = new ArrayList<RegisteredComponents>();
                    for(int i=0;i<jsonArray.length();i++){
                        RegisteredComponents registeredComponent = new RegisteredComponents();
                        // All four keys are required on every element; one missing key aborts the
                        // loop, and the list built so far is discarded.
                        registeredComponent.setDaysRemaining(jsonArray.getJSONObject(i).getInt("daysRemaining"));
                        registeredComponent.setId(jsonArray.getJSONObject(i).getString("id"));
                        registeredComponent.setTrial(jsonArray.getJSONObject(i).getBoolean("trial"));
                        registeredComponent.setType(jsonArray.getJSONObject(i).getString("type"));
                        registeredComponentsArrayList.add(registeredComponent);
                    }
                    authenticationBeanObj.setRegisteredComponentsList(registeredComponentsArrayList);
                    authenticationBeanObj.setToken(jsonObj.getString("token"));
                }
            }catch(JSONException e){
                AndroidLog.printStackTrace(TAG, e);
            }
        }
        return authenticationBeanObj;

    }

    public static Registration parseRegistrationResponse(final String response){
        Registration registrationObj = null;
        if(response != null){
            try{
                registrationObj = new Registration();
                JSONObject jsonObj = new JSONObject(response);
                if(jsonObj != null){
                    // Fields are set in order and each key is required, so a reply lacking "error"
                    // returns with status and token filled but mobileAppUserId unset.
                    registrationObj.setStatus(jsonObj.getBoolean("status"));
                    registrationObj.setToken(jsonObj.getString("token"));
                    registrationObj.setError(jsonObj.getString("error"));
                    registrationObj.setMobileAppUserId(jsonObj.getString("mobileAppUserId"));
                }
            }catch(JSONException e){
                AndroidLog.printStackTrace(TAG, e);
            }
        }
        return registrationObj;
    }
}
