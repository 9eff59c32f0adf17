/*
 * Turns a received broadcast into an activity start by copying every extra of the incoming intent
 * onto an intent for MainActivity.
 */
package com.zalretor.reactNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalretor.MainActivity;

/**
 * Gets the tap on the charger notification and opens the app with its data and chargerName.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, MainActivity.class);
        open.putExtras(intent);
        // NEW_TASK is needed to start an activity from a non-Activity context. CLEAR_TOP brings an
        // existing MainActivity to the top and closes any activities above it.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(open);
    }
}
