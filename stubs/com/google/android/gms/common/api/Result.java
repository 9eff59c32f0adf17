// Stand-in for Google Play services' com.google.android.gms.common.api.Result. The Play services
// app is a device service that no machine here has; this interface carries its real API name.
package com.google.android.gms.common.api;

/** What a PendingResult ends in. */
public interface Result {
    Status getStatus();
}
