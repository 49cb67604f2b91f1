/*
 * Turns one fixed content-provider query into LoaderManager callbacks. The constructor stores the
 * query, onCreateLoader makes it a CursorLoader, and each finished cursor replaces the adapter's
 * cursor through changeCursor, which closes the old one. On reset the adapter gets null, so it
 * lets go of a cursor the loader is about to close. Subclasses supply only the columns, filter and
 * order.
 */
package skw.android.apps.finance.forexalarm.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

/**
 * Loads one query of the content provider and hands every cursor to the adapter's changeCursor.
 * The provider's change notifications make the loader query again.
 */
public class BaseLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LOG = BaseLoader.class.getSimpleName();

    private final Context context;
    private final CursorAdapter adapter;
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    public BaseLoader(Context context, CursorAdapter adapter, Uri uri, String[] projection,
                      String selection, String[] selectionArgs, String sortOrder) {
        this.context = context;
        this.adapter = adapter;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    /**
     * The id and args are ignored, so an instance always runs its stored query whatever id it is
     * registered under.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }
}
