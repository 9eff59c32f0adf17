// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult. The Play
// services app is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.common.api;

/** The result of a GoogleApiClient call, handed to a ResultCallback on the main thread. */
public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
