// Stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener. The Play
// services app is a device service that no machine here has; this interface carries its real API
// name.
package com.google.android.gms.tasks;

/** Called with the result when a Task succeeds. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
