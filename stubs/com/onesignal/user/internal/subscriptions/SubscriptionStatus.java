// Stand-in for OneSignal's SubscriptionStatus (OneSignal is a push service; no registry serves it).
package com.onesignal.user.internal.subscriptions;

public enum SubscriptionStatus {
    SUBSCRIBED,
    NO_PERMISSION
}
