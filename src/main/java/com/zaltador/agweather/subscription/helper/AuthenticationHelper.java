/*
 * Decides whether the user holds an active product from an AuthenticationBean's registered
 * components, and mirrors that product's day count and trial flag into Prefs and a stored
 * subscription JSON. setAuthenticationParameters drives the work: it calls
 * isActiveProductAvailable, which records the matching entry's position in activeProdIndex, and
 * then reads that entry back. The fields regComponentsList, activeProdIndex and
 * subscriptionJsonObj carry per-call state, guarded because the method synchronizes on this
 * instance.
 */
package com.zaltador.agweather.subscription.helper;

import android.content.Context;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.subscription.bean.RegisteredComponents;
import com.zaltador.agweather.utils.Prefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationHelper {
    private static final String TAG = "AuthenticationHelper";

    private JSONObject subscriptionJsonObj = null;
    private ArrayList<RegisteredComponents> regComponentsList = null;
    /**
     * Written only when isActiveProductAvailable finds a match, so it is meaningful only after a
     * true result; after a false result it keeps its earlier value.
     */
    private int activeProdIndex = 0;

    public AuthenticationHelper(Context context, boolean authParamString) {

    }

    /**
     * Scans in list order and stops at the first "product" entry with more than 0 days; e.g.
     * [other type with 5, product with 0, product with 3] sets the index to 2 and returns true.
     */
    private boolean isActiveProductAvailable(ArrayList<RegisteredComponents> regCompList) {
        boolean returnVal = false;
        if (regCompList != null) {
            for (int i = 0; i < regCompList.size(); i++) {
                if (regCompList.get(i).getType().equals("product") && regCompList.get(i).getDaysRemaining() > 0) {
                    returnVal = true;
                    activeProdIndex = i;
                    return returnVal;
                }
            }
        }
        return returnVal;
    }

    /**
     * Returns true only when an active product exists; a null bean, a null list or no active
     * product gives false, and JSON errors still give true because validity was already decided.
     */
    public synchronized boolean setAuthenticationParameters(AuthenticationBean authBean) {
        RegisteredComponents regComp = null;
        boolean isValidUser = false;
        if (authBean != null) {
            regComponentsList = authBean.getRegisteredComponentsList();

            if (regComponentsList != null) {

                if (isActiveProductAvailable(regComponentsList)) {
                    if (activeProdIndex < regComponentsList.size()) {
                        regComp = regComponentsList.get(activeProdIndex);
                        if (regComp != null && regComp.getType().equals("product")) {
                            if (regComp.getDaysRemaining() > 0) {

                                isValidUser = true;

                                // The stored subscription JSON is kept in step with the server's
                                // day count and trial flag; a new day count may remind again.
                                String appSubscriptionInfo = Prefs.getSubscriptionInfo((AgweatherApplication.getAppContext()));
                                try {
                                    // A missing or empty stored string builds a fresh object;
                                    // otherwise the stored JSON must hold an int daysRemaining or
                                    // getInt throws into the catch.
                                    if (appSubscriptionInfo != null && appSubscriptionInfo.length() > 0) {
                                        subscriptionJsonObj = new JSONObject(appSubscriptionInfo);
                                        if (subscriptionJsonObj != null) {
                                            // Writes only on a change: stored 5 and server 4
                                            // updates the JSON to 4 with isShown false and stores
                                            // "4" as remaining days, while stored 4 and server 4
                                            // writes nothing, so isShown keeps its value.
                                            if (subscriptionJsonObj.getInt("daysRemaining") != regComp.getDaysRemaining()) {
                                                subscriptionJsonObj.put("daysRemaining", regComp.getDaysRemaining());
                                                subscriptionJsonObj.put("isShown", false);
                                                subscriptionJsonObj.put("isTrial", regComp.isTrial());
                                                Prefs.setTrialExpired(regComp.isTrial());
                                                Prefs.setRemainingDays(Integer.toString((regComp.getDaysRemaining())));
                                                Prefs.setSubscriptionInfo(subscriptionJsonObj.toString());
                                            }
                                        }
                                    } else {
                                        subscriptionJsonObj = new JSONObject();

                                        subscriptionJsonObj.put("daysRemaining", regComp.getDaysRemaining());
                                        subscriptionJsonObj.put("isShown", false);
                                        subscriptionJsonObj.put("isTrial", regComp.isTrial());
                                        Prefs.setTrialExpired(regComp.isTrial());
                                        Prefs.setRemainingDays(Integer.toString((regComp.getDaysRemaining())));
                                        Prefs.setSubscriptionInfo(subscriptionJsonObj.toString());

                                    }
                                    return true;
                                } catch (JSONException e) {
                                    AndroidLog.printStackTrace(TAG, e);
                                    return true;
                                }

                            } else {
                                Prefs.setTrialExpired(regComp.isTrial());
                                Prefs.setRemainingDays(Integer.toString((regComp.getDaysRemaining())));
                                return false;
                        }
                    }

                }

                // Checking the registry components from the server even when the daysRemaining is "0".
                } else if (regComponentsList != null) {
                    for (int i = 0; i < regComponentsList.size(); i++) {
                        if (regComponentsList.get(i).getType().equals("product")) {
                            Prefs.setTrialExpired(regComponentsList.get(i).isTrial());
                            Prefs.setRemainingDays(Integer.toString((regComponentsList.get(i).getDaysRemaining())));
                            break;
                        }
                    }
                    return false;
                }
            }
        }
        return isValidUser;
    }

}
