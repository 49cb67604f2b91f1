package skw.android.apps.finance.forexalarm.widget;

import android.os.Bundle;

import skw.android.apps.finance.forexalarm.R;

/**
 * Class will be responsible to configure the small size widget.
 */
public class WidgetSmallConfigure extends WidgetConfigure {
    
    private static final String LOG = "WidgetSmallConfigure";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the small layout, which createWidget uses to build this widget's views.
        super.onCreate(savedInstanceState, R.layout.widget_small);
    }

}
