/*
 * Sets up BaseLoader for the favourites list: pairs with isFavourite true, sorted by base and then
 * quote currency. Its columns match RatesLoader's except that it reads isInverted where
 * RatesLoader reads isFavourite.
 */
package skw.android.apps.finance.forexalarm.loader;

import android.content.Context;

import skw.android.apps.finance.forexalarm.adapter.FavouriteRatesCursorAdapter;
import skw.android.apps.finance.forexalarm.contentprovider.ForexAlarmContentProvider;
import skw.android.apps.finance.forexalarm.db.helper.DatabaseHelper;

/**
 * The favourite pairs, each with its own isInverted flag.
 */
public class FavouriteRatesLoader extends BaseLoader {

    private static final String LOG = FavouriteRatesLoader.class.getSimpleName();

    public FavouriteRatesLoader(Context context, FavouriteRatesCursorAdapter adapter) {
        super(context, adapter, ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR,
                new String[] { "_id", "isInverted", "baseCurrency", "quoteCurrency", "buyValue",
                        "sellValue", "averageValue", "previousAverageValue", "changeInPercent",
                        "relativeNumber" },
                "isFavourite = ?", new String[] { String.valueOf(DatabaseHelper.TRUE) }, "baseCurrency, quoteCurrency");
    }
}
