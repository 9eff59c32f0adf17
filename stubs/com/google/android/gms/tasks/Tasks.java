// Stand-in for Google Play services' com.google.android.gms.tasks.Tasks. The Play services app is
// a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** Makes Tasks that are already done. */
public final class Tasks {
    private Tasks() {
    }

    /** A Task that has succeeded with result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Succeeded<>(result);
    }

    private static final class Succeeded<TResult> extends Task<TResult> {
        private final TResult result;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        Succeeded(TResult result) {
            this.result = result;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public TResult getResult() {
            return result;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Succeeded.this);
                }
            });
            return this;
        }

        @Override
        public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            return this; // it has not failed
        }
    }
}
