/*
 * Mutable record for one registered component (id, type, trial flag, days remaining and mobile app
 * user id) with plain accessors.
 */
package com.zaltador.agweather.subscription.bean;

public class RegisteredComponents {

    /**
     * AuthenticationHelper counts an entry as active only when type equals "product" and this is
     * above 0; type must be non-null there or the comparison throws.
     */
    private int daysRemaining = 0;
    private String id = null;
    private boolean trial = false;
    private String type = null;
    private String mobileAppUserId = null;

    public int getDaysRemaining() {
        return daysRemaining;
    }

    public String getId() {
        return id;
    }

    public String getMobileAppUserId() {
        return mobileAppUserId;
    }

    public String getType() {
        return type;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setDaysRemaining(int daysRemaining) {
        this.daysRemaining = daysRemaining;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobileAppUserId(String mobileAppUserId) {
        this.mobileAppUserId = mobileAppUserId;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public void setType(String type) {
        this.type = type;
    }
}
