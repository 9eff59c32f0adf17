// Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback. The Play
// services app is a device service that no machine here has; this interface carries its real API
// name.
package com.google.android.gms.common.api;

/** Gets the Result of a PendingResult. */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
