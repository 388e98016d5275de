/*
 * Mutable holder for an authentication result: a must-register flag, a notification status, the
 * registered components list, a token, a uid, a status flag and a reason, each with a plain getter
 * and setter that store values unchecked.
 */
package com.zaltador.agweather.subscription.bean;

import java.util.ArrayList;

public class AuthenticationBean {


    private boolean mustRegister = false;
    private String notificationStatus = null;
    /**
     * AuthenticationHelper reads this list; leaving it null makes setAuthenticationParameters
     * return false without writing any preferences.
     */
    private ArrayList<RegisteredComponents> registeredComponentsList = null;
    private String token = null;
    private String uid = null;
    /**
     * Starts true, unlike mustRegister, so a fresh bean reports success until set otherwise.
     */
    private boolean status = true;
    private String reason = null;

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public String getReason() {
        return reason;
    }

    public ArrayList<RegisteredComponents> getRegisteredComponentsList() {
        return registeredComponentsList;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public boolean isMustRegister() {
        return mustRegister;
    }

    public boolean isStatus() {
        return status;
    }

    public void setMustRegister(boolean mustRegister) {
        this.mustRegister = mustRegister;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRegisteredComponentsList(ArrayList<RegisteredComponents> registeredComponentsList) {
        this.registeredComponentsList = registeredComponentsList;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


}
