/*
 * Sets up BaseLoader for one currency's page: pairs whose currencyId matches, ordered by quote
 * currency. The id is bound as a string selection argument, so the loaders for different pages
 * differ only in that value.
 */
package skw.android.apps.finance.forexalarm.loader;

import android.content.Context;

import skw.android.apps.finance.forexalarm.adapter.RatesCursorAdapter;
import skw.android.apps.finance.forexalarm.contentprovider.ForexAlarmContentProvider;

/**
 * The pairs of one currency's page, with the columns RatesCursorAdapter reads.
 */
public class RatesLoader extends BaseLoader {

    private static final String LOG = RatesLoader.class.getSimpleName();

    public RatesLoader(Context context, RatesCursorAdapter adapter, int currencyId) {
        super(context, adapter, ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR,
                new String[] { "_id", "isFavourite", "baseCurrency", "quoteCurrency", "buyValue",
                        "sellValue", "averageValue", "previousAverageValue", "changeInPercent",
                        "relativeNumber" },
                "currencyId = ?", new String[] { String.valueOf(currencyId) }, "quoteCurrency");
    }
}
