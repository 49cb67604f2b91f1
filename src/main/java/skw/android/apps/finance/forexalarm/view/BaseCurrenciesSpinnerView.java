/*
 * Fills a currency spinner with every currency name from the database, sorted and without
 * duplicates. It starts with the currency stored in the reader preferences as the remembered
 * selection.
 */
package skw.android.apps.finance.forexalarm.view;

import android.content.Context;
import android.widget.Spinner;

import java.util.Collections;
import java.util.List;

import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

public class BaseCurrenciesSpinnerView extends CurrenciesSpinnerView {
    private static final String LOG = "BaseCurrenciesSpinnerView";

    public BaseCurrenciesSpinnerView(Context context, Spinner currenciesView) {
        super(context, currenciesView);

        ReaderPreference readerPreference = new ReaderPreference(context);
        // Only the name is stored here; the spinner moves to it once a caller runs
        // setCurrentSelection after load, and falls back to the first entry if the name is not
        // listed.
        currentCurrencyName = readerPreference.getCurrency();
    }

    @Override
    public void load() {
        super.load();

        List<Currency> currencies = databaseManager.getAllCurrencies();
        for (Currency c : currencies) {
            addToCurrencies(c.getName());
        }
        Collections.sort(currencyNames);
        currenciesAdapter.notifyDataSetChanged();
    }
}
