/*
 * Mutable holder for a status flag, starting false, plus error, token and mobile app user id
 * strings that start null; setters store what they are given.
 */
package com.zaltador.agweather.subscription.bean;

public class Registration {

    private String error = null;
    private boolean status = false;
    private String token = null;
    private String mobileAppUserId = null;

    public String getError() {
        return error;
    }

    public String getMobileAppUserId() {
        return mobileAppUserId;
    }

    public boolean getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * The parameter is capitalised, unlike the field, but the assignment still targets the field.
     */
    public void setMobileAppUserId(String MobileAppUserId) {
        this.mobileAppUserId = MobileAppUserId;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
