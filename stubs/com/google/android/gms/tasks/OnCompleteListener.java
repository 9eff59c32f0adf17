// Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener. The Play
// services app is a device service that no machine here has; this interface carries its real API
// name.
package com.google.android.gms.tasks;

/** Called when a Task completes, whether it succeeded or failed. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
