package com.quariria.app.model;

/**
 * A recharge plan from the plans API. The plan's package name is read as getName and its service
 * duration (days, or "n/a") as getValidity.
 */
public class Plan {

    private String planId;
    private String packageName;
    private String description;
    private String amount;
    private String serviceDuration;

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return packageName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** For "Pay as You Go" a comma-separated list of amounts. */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setServiceDuration(String serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public String getValidity() {
        return serviceDuration;
    }
}
