// Stand-in for Google Play services' com.google.android.gms.tasks.Task. The Play services app is a
// device service that no machine here has; this class carries its real API name.
package com.google.android.gms.tasks;

/**
 * The result of an asynchronous Play services call. Listeners run on the main looper, after the
 * call that adds them has returned (as on the device), even when the task is already complete.
 */
public abstract class Task<TResult> {
    /**
     * Play services' Task also has isComplete, getException and continuation methods; this stub
     * declares only these five.
     */
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
