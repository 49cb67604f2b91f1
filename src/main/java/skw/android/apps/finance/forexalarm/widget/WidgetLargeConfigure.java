package skw.android.apps.finance.forexalarm.widget;

import android.os.Bundle;

import skw.android.apps.finance.forexalarm.R;

/**
 * Class will be responsible to configure the large size widget.
 */
public class WidgetLargeConfigure extends WidgetConfigure {
    
    private static final String LOG = "WidgetLargeConfigure";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the large layout, which createWidget uses to build this widget's views.
        super.onCreate(savedInstanceState, R.layout.widget_large);
    }

}
