/*
 * Builds the query's pair list from the currency pairs stored as favourites, ignoring the currency
 * name it is given.
 */
package skw.android.apps.finance.forexalarm.web;

import android.content.Context;

import java.util.List;

import skw.android.apps.finance.forexalarm.db.datasource.CurrencyPairDataSource;
import skw.android.apps.finance.forexalarm.db.helper.DatabaseHelper;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;

public class YahooFavouriteRatesReader extends CurrencyRatesReader {
    private static final String LOG = "YahooFavouriteRatesReader";

    CurrencyPairDataSource currencyPairDataSource;

    public YahooFavouriteRatesReader(Context context) {
        super(context);

        currencyPairDataSource = new CurrencyPairDataSource(context);
    }

    @Override
    protected String getCurrenciesToUrl(String currencyName) {
        String result = "";

        String selection = "isFavourite = ?";
        String[] selectionArgs = {String.valueOf(DatabaseHelper.TRUE)};
        List<CurrencyPair> favouriteCurrencyPairs = currencyPairDataSource.getCurrencyPairs(selection, selectionArgs, null);

        // Each pair becomes its base and quote codes joined with no separator, quoted and followed
        // by a comma, and the last comma is then cut: EUR/USD and GBP/JPY give "EURUSD","GBPJPY",
        // and no favourites give "".
        for (CurrencyPair currencyPair : favouriteCurrencyPairs) {
            result += "\"" + currencyPair.getBaseCurrency() + currencyPair.getQuoteCurrency() + "\",";
        }

        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }
}
