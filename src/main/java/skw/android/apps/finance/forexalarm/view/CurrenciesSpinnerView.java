/*
 * Binds a list of currency names to a Spinner through an ArrayAdapter and tracks the chosen name
 * in currentCurrencyName. load must run before any other method, since it creates the list and
 * adapter. Subclasses then append names with addToCurrencies, sort them and notify the adapter.
 * Selection is kept by name rather than by position, so it survives reloading and re-sorting.
 */
package skw.android.apps.finance.forexalarm.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class CurrenciesSpinnerView extends BaseView {
    private static final String LOG = "CurrenciesSpinnerView";

    protected Spinner currenciesView;
    protected List<String> currencyNames;
    protected ArrayAdapter<String> currenciesAdapter;
    public String currentCurrencyName;

    public CurrenciesSpinnerView(Context context, Spinner currenciesView) {
        super(context);

        this.currenciesView = currenciesView;
    }

    public void load() {
        currencyNames = new ArrayList<>();

        // The adapter keeps this same list object, so later edits to currencyNames show once
        // notifyDataSetChanged is called.
        currenciesAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, currencyNames);
        currenciesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currenciesView.setAdapter(currenciesAdapter);
    }

    public void setSelection(String currencyName) {
        currentCurrencyName = currencyName;
        setCurrentSelection();
    }

    public void setCurrentSelection() {
        int position = currencyNames.indexOf(currentCurrencyName);

        // A name missing from the list, null or "" included, falls back to the first entry and
        // rewrites currentCurrencyName to match, or to "" when the list is empty.
        if (position == -1) {
            currenciesView.setSelection(0, false);
            setCurrentCurrencyName(0);
        } else {
            currenciesView.setSelection(position, false);
        }
    }

    public void setCurrentCurrencyName(int position) {
        if (currencyNames.size() > 0) {
            currentCurrencyName = currencyNames.get(position);
        } else {
            currentCurrencyName = "";
        }
    }

    protected void addToCurrencies(String currency) {
        if (!currencyNames.contains(currency)) {
            currencyNames.add(currency);
        }
    }
}
