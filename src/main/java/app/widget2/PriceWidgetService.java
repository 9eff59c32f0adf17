/*
 * Hands the widget host a new PriceListViewsFactory on the application context for each request;
 * the factory reads its data from shared preferences, not from the intent.
 */
package app.widget2;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class PriceWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        return new PriceListViewsFactory(this.getApplicationContext(),intent);
    }
}
