package skw.android.apps.finance.forexalarm.widget;

import android.os.Bundle;

import skw.android.apps.finance.forexalarm.R;

/**
 * Class will be responsible to configure the wide size widget.
 */
public class WidgetWideConfigure extends WidgetConfigure {
    
    private static final String LOG = "WidgetWideConfigure";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the wide layout, which createWidget uses to build this widget's views.
        super.onCreate(savedInstanceState, R.layout.widget_wide);
    }

}
