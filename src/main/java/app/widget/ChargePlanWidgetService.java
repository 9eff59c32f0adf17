/*
 * Service the widget host binds to for the charge-plan list; each request gets a new
 * ChargePlanWidgetFactory built on the application context.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class ChargePlanWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        return new ChargePlanWidgetFactory(getApplicationContext(), intent);
    }
}
