/*
 * Decides whether the device may download now and starts one background rate reader per currency.
 * isOnline follows the wifi-only preference. downloadCurrencyRates picks either the used-or-widget
 * currencies or all currencies, depending on a preference. downloadForCurrency checks connectivity
 * again before each task, so a connection lost partway through the loop stops any further tasks
 * from starting.
 */
package skw.android.apps.finance.forexalarm.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.datasource.CurrencyDataSource;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

public class NetworkManager {
    private static final String LOG = "NewtorkManager";

    private Context context;

    public NetworkManager(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ReaderPreference reader = new ReaderPreference(context);

        boolean result = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        // Under the wifi-only preference a connected mobile network still counts as offline;
        // otherwise whichever network is active is checked.
        if (reader.isOnlyWifi()) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } else {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }

        // Both missing network info and a network that is not connected mean offline.
        if (networkInfo == null || !networkInfo.isConnected()) {
            result = false;
        }

        return result;
    }

    public void downloadCurrencyRates() {
        List<Currency> currencies;

        ReaderPreference reader = new ReaderPreference(context);

        if (reader.isOnlyDownloadAddedRates()) {
            currencies = DatabaseManager.getInstance(context).getUsedOrWidgetCurrencies();
        } else {
            currencies = DatabaseManager.getInstance(context).getAllCurrencies();
        }

        for (Currency currency : currencies) {
            downloadForCurrency(currency.getId());
        }
    }

    public void downloadForCurrency(int currencyId) {
        if (isOnline()) {
            CurrencyRatesReader currencyRatesReader;

            // The favourites currency takes the favourites reader. Every other id pairs the currency
            // against allCurrencies.
            if (currencyId == CurrencyDataSource.FAVOURITES) {
                currencyRatesReader = new YahooFavouriteRatesReader(context);
            } else {
                currencyRatesReader = new YahooRatesReader(context);
            }

            // Each call builds a new reader, because an AsyncTask instance can run only once.
            // execute returns at once, and the download finishes in the background.
            currencyRatesReader.execute(currencyId);
        }
    }
}
