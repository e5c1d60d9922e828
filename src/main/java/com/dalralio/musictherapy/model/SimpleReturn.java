package com.dalralio.musictherapy.model;

/**
 * Outcome of an old-API call: success, or the server's reason for failing.
 */
public class SimpleReturn {

    private boolean success;
    private String fallReason;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getFallReason() {
        return fallReason;
    }

    public void setFallReason(String fallReason) {
        this.fallReason = fallReason;
    }
}
