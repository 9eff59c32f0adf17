// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResults. The Play
// services app is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** Makes PendingResults that are already done. */
public final class PendingResults {
    private PendingResults() {
    }

    /**
     * A PendingResult holding result. As on the device, the callback runs later on the main
     * looper, never inside setResultCallback.
     */
    public static <R extends Result> PendingResult<R> immediatePendingResult(final R result) {
        return new PendingResult<R>() {
            @Override
            public void setResultCallback(final ResultCallback<? super R> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        };
    }
}
