// Stand-in for OneSignal's OutcomeTableProvider (com.onesignal.session.internal.outcomes.impl), which no package registry serves.
package com.onesignal.session.internal.outcomes.impl;

public class OutcomeTableProvider {
    public OutcomeTableProvider() {}
}
