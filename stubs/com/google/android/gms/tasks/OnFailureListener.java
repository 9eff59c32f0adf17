// Stand-in for Google Play services' com.google.android.gms.tasks.OnFailureListener. The Play
// services app is a device service that no machine here has; this interface carries its real API
// name.
package com.google.android.gms.tasks;

/** Called with the exception when a Task fails. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
