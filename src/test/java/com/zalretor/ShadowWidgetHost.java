/*
 * Stands in for AppWidgetManager in Robolectric tests. Data-change notices are recorded into a
 * public list. View updates are filtered and fanned out before they reach the base shadow's stored
 * views.
 */
package com.zalretor;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's widget host, with what a device's does beside it: an update with null views keeps
 * the widget until its next views, an update by provider reaches each of its widgets, and the
 * widgets whose list data the app said changed are kept in order.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
    /**
     * Gets one entry per widget id on every notice, with duplicates kept and the viewId ignored;
     * nothing here ever clears it, so a test that reads it owns resetting it.
     */
    public final List<Integer> dataChanged = new ArrayList<>();

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
        for (int appWidgetId : appWidgetIds) {
            dataChanged.add(appWidgetId);
        }
    }

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
        dataChanged.add(appWidgetId);
    }

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        if (views != null) {
            super.updateAppWidget(appWidgetId, views);
        }
    }

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Each id goes through the single-id override above, so the null rule holds per widget; a
        // provider with no placed widgets updates nothing.
        for (int appWidgetId : getAppWidgetIds(provider)) {
            updateAppWidget(appWidgetId, views);
        }
    }
}
