/*
 * Lists the quote currencies that can pair with a chosen base: refresh rebuilds the names from all
 * currencies minus the base and then reapplies the remembered quote name. load must run before
 * refresh, because refresh clears the list that load creates.
 */
package skw.android.apps.finance.forexalarm.view;

import android.content.Context;
import android.widget.Spinner;

import java.util.Collections;
import java.util.List;

import skw.android.apps.finance.forexalarm.db.model.Currency;

public class QuoteCurrenciesSpinnerView extends CurrenciesSpinnerView {
    private static final String LOG = "QuoteCurrenciesSpinnerView";

    public QuoteCurrenciesSpinnerView(Context context, Spinner currenciesView) {
        super(context, currenciesView);

        currentCurrencyName = "";
    }

    public void refresh(String currentBaseCurrencyName) {
        List<Currency> currencies = databaseManager.getAllCurrencies();
        currencyNames.clear();
        for (Currency c : currencies) {
            if (!c.getName().equals(currentBaseCurrencyName)) {
                addToCurrencies(c.getName());
            }
        }
        Collections.sort(currencyNames);

        // The selection is cleared before the data change and then restored by name, so a
        // remembered quote that equals the new base falls back to the first entry.
        currenciesView.setSelection(-1, false);
        currenciesAdapter.notifyDataSetChanged();

        setSelection(currentCurrencyName);
    }
}
