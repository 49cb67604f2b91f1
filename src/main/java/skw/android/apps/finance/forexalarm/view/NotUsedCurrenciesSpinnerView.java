/*
 * Loads the spinner the same way as the base-currency view, but only with the names from
 * getNotUsedCurrencies. currentCurrencyName starts null, so selecting before setSelection lands on
 * the first entry.
 */
package skw.android.apps.finance.forexalarm.view;

import android.content.Context;
import android.widget.Spinner;

import java.util.Collections;
import java.util.List;

import skw.android.apps.finance.forexalarm.db.model.Currency;

public class NotUsedCurrenciesSpinnerView extends CurrenciesSpinnerView {
    private static final String LOG = "NotUsedCurrencySpinnerView";

    public NotUsedCurrenciesSpinnerView(Context context, Spinner currenciesView) {
        super(context, currenciesView);
    }

    @Override
    public void load() {
        super.load();

        List<Currency> currencies = databaseManager.getNotUsedCurrencies();
        for (Currency c : currencies) {
            addToCurrencies(c.getName());
        }
        Collections.sort(currencyNames);
        currenciesAdapter.notifyDataSetChanged();
    }
}
