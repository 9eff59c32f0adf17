// Stand-in for OneSignal's class of this name (com.onesignal.session.internal.outcomes.impl.m_2), which no package registry serves.
package com.onesignal.session.internal.outcomes.impl;

public class m_2 {
    public m_2() {}
}
