/*
 * Base for the view helpers: it keeps the caller's context and the shared DatabaseManager instance
 * that subclasses query to fill their widgets.
 */
package skw.android.apps.finance.forexalarm.view;

import android.content.Context;

import skw.android.apps.finance.forexalarm.db.DatabaseManager;

public class BaseView {
    private static final String LOG = "BaseView";

    protected Context context;
    protected DatabaseManager databaseManager;

    public BaseView(Context context) {
        this.context = context;
        databaseManager = DatabaseManager.getInstance(context);
    }
}
