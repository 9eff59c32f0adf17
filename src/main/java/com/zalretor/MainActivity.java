/*
 * Tracks the live MainActivity in a static field that is set in onCreate and cleared in onDestroy.
 */
package com.zalretor;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

/**
 * The launcher. activity holds the running instance, which permission requests go through.
 */
public class MainActivity extends ReactActivity {
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    protected void onDestroy() {
        // Clears only its own reference: if a newer instance's onCreate already ran, the older
        // instance's onDestroy leaves the newer one in place.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
