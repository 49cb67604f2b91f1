/*
 * Supplies the large widget layout to the shared update and deletion logic in WidgetProvider.
 */
package skw.android.apps.finance.forexalarm.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import skw.android.apps.finance.forexalarm.R;

/**
 * Class will create the large size widget.
 */
public class WidgetLargeProvider extends WidgetProvider {
    
    private static final String LOG = "WidgetLargeProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // The host's three-argument callback is routed to WidgetProvider's overload, which takes
        // the layout as a fourth argument.
        super.onUpdate(context, appWidgetManager, appWidgetIds, R.layout.widget_large);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds, R.layout.widget_large);
    }
}
