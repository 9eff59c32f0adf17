// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult. The Play
// services app is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.common;

import android.app.PendingIntent;

/** The outcome of a failed GoogleApiClient connection. */
public final class ConnectionResult {
    private final int statusCode;
    private final String message;

    public ConnectionResult(int statusCode, PendingIntent resolution, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
