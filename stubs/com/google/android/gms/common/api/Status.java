// Stand-in for Google Play services' com.google.android.gms.common.api.Status. The Play services
// app is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.common.api;

/** The outcome of a call: status code 0 (or below) is success. */
public final class Status implements Result {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    /**
     * equals is not overridden here, so two Statuses with the same code are unequal, unlike Play
     * services' Status, which overrides equals.
     */
    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
