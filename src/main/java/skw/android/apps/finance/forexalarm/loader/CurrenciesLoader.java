/*
 * Keeps the action bar's tabs in step with the currency pager. It queries the currencies flagged
 * isUsed, swaps the cursor into CurrenciesPagerAdapter, then recreates one tab per page, titled by
 * getPageTitle and wired to the shared tab listener. Each load rebuilds all tabs from scratch.
 */
package skw.android.apps.finance.forexalarm.loader;

import android.app.ActionBar;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import skw.android.apps.finance.forexalarm.adapter.CurrenciesPagerAdapter;
import skw.android.apps.finance.forexalarm.contentprovider.ForexAlarmContentProvider;
import skw.android.apps.finance.forexalarm.db.helper.DatabaseHelper;

/**
 * Loads the used currencies, favourites (_id 1) first, into the pager and rebuilds the action
 * bar's tabs from the pager's page titles.
 */
public class CurrenciesLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LOG = CurrenciesLoader.class.getSimpleName();

    private final Context context;
    private final CurrenciesPagerAdapter adapter;
    private final ActionBar actionBar;
    private final ActionBar.TabListener tabListener;

    public CurrenciesLoader(Context context, CurrenciesPagerAdapter adapter, ActionBar actionBar,
                            ActionBar.TabListener tabListener) {
        this.context = context;
        this.adapter = adapter;
        this.actionBar = actionBar;
        this.tabListener = tabListener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, ForexAlarmContentProvider.CONTENT_URI_CURRENCY,
                new String[] { "_id", "name" }, "isUsed = ?", new String[] { String.valueOf(DatabaseHelper.TRUE) }, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The selected tab stays selected, or the last one when tabs were removed.
        int selected = Math.max(actionBar.getSelectedNavigationIndex(), 0);
        // The selection was read above because removing the tabs loses it; with no tab selected
        // the index is -1, which Math.max turns into 0.
        actionBar.removeAllTabs();
        adapter.changeCursor(cursor);
        // The count is read after changeCursor, so it reflects the new pages.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Example: tab 4 selected and a reload with 3 pages gives min(4, 2), so tab 2, the
            // last, is selected. With 0 pages the loop adds no tab.
            actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i)).setTabListener(tabListener),
                    i == Math.min(selected, count - 1));
        }
    }

    /**
     * The pager adapter keeps its last cursor here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
