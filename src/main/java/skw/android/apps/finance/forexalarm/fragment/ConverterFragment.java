/*
 * Currency converter screen. Two spinner wrappers choose the base and quote currencies, an edit
 * field holds the amount, and a checkbox chooses the average or the buy rate. A spinner selection,
 * the swap button, the checkbox, typed text or the refresh menu each end in calculate. calculate
 * looks up the currency pair in the database, shows the rate line and the converted amount, and on
 * tablets asks the host to show that pair's details. loadComponents restores state from the saved
 * bundle or from preferences. loadForm then loads both spinners and selects the stored base
 * currency, whose selection listener rebuilds the quote list.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;
import skw.android.apps.finance.forexalarm.interf.CommunicationInterface;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;
import skw.android.apps.finance.forexalarm.view.BaseCurrenciesSpinnerView;
import skw.android.apps.finance.forexalarm.view.QuoteCurrenciesSpinnerView;

@SuppressWarnings("unused")
public class ConverterFragment extends BaseFragment {
    private static final String LOG = "CalculatorFragment";
    private View view;

    private CommunicationInterface communication;
    private BaseCurrenciesSpinnerView baseCurrenciesSpinner;
    private QuoteCurrenciesSpinnerView quoteCurrenciesSpinner;
    private TextView currentBaseCurrencyView;
    private TextView currentQuoteCurrencyView;
    private TextView quoteValueView;
    private ImageButton invertCurrenciesView;
    private Spinner baseCurrenciesView;
    private Spinner quoteCurrenciesView;
    private EditText baseValueView;
    private TextView lastRateView;
    private CheckBox isAverageView;

    /**
     * currentBaseCurrencyName only carries the base name from loadComponents to the spinner
     * selection in loadForm.
     */
    private String currentBaseCurrencyName;
    private float currentBaseValue;
    private boolean isAverage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the activity does not implement
        // CommunicationInterface.
        communication = (CommunicationInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // On a failed inflation the exception is swallowed and null may be returned.
            view = inflater.inflate(R.layout.converter, container, false);
        } catch (InflateException ignored) {
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The names are taken from the spinner wrappers, not from fields, so the live selections
        // are saved; loadComponents reads the same keys back.
        outState.putString("currentBaseCurrencyName", baseCurrenciesSpinner.currentCurrencyName);
        outState.putString("currentQuoteCurrencyName", quoteCurrenciesSpinner.currentCurrencyName);
        outState.putBoolean("isAverage", isAverage);
        outState.putFloat("currentBaseValue", currentBaseValue);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_converter, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Refresh only recomputes from data already in the database with the current
            // selections.
            case R.id.menu_converter_refresh: {
                calculate();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    protected void loadView() {
        baseCurrenciesView = (Spinner) view.findViewById(R.id.spinner_converter_base_currencies);
        // The wrappers must exist before loadComponents, because it writes
        // quoteCurrenciesSpinner.currentCurrencyName directly.
        baseCurrenciesSpinner = new BaseCurrenciesSpinnerView(context, baseCurrenciesView);
        baseCurrenciesView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The base name is set first, then the quote list is rebuilt for that base, and
                // only then is the pair computed, so calculate sees both names.
                baseCurrenciesSpinner.setCurrentCurrencyName(position);
                quoteCurrenciesSpinner.refresh(baseCurrenciesSpinner.currentCurrencyName);
                calculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        invertCurrenciesView = (ImageButton) view.findViewById(R.id.button_converter_swap_currencies);
        invertCurrenciesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invertRates();
            }
        });

        quoteCurrenciesView = (Spinner) view.findViewById(R.id.spinner_converter_quote_currencies);
        quoteCurrenciesSpinner = new QuoteCurrenciesSpinnerView(context, quoteCurrenciesView);
        quoteCurrenciesView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the quote name changes here; the base list is not rebuilt.
                quoteCurrenciesSpinner.setCurrentCurrencyName(position);
                calculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        isAverageView = (CheckBox) view.findViewById(R.id.check_converter_is_average);
        isAverageView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // No value is passed along, because calculate reads isAverageView.isChecked()
                // itself.
                calculate();
            }
        });

        baseValueView = (EditText) view.findViewById(R.id.edit_converter_base_value);
        baseValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    // Text that is not a float, such as an empty field, "-" or ".", throws and is
                    // ignored. currentBaseValue and the shown result then keep their previous
                    // values.
                    currentBaseValue = Float.valueOf(charSequence.toString());
                    calculate();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        baseValueView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                // Only an ENTER key-down hides the keyboard and consumes the event. Editor actions
                // that come without a KeyEvent return false, so default handling still runs.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(baseValueView.getWindowToken(), 0);
                    result = true;
                }
                return result;
            }
        });

        currentBaseCurrencyView = (TextView) view.findViewById(R.id.text_converter_base_currency);
        lastRateView = (TextView) view.findViewById(R.id.text_converter_last_rate);
        quoteValueView = (TextView) view.findViewById(R.id.edit_converter_quote_value);
        currentQuoteCurrencyView = (TextView) view.findViewById(R.id.text_converter_quote_currency);
    }

    @Override
    protected void loadComponents(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The quote name goes straight into the wrapper. The base name waits in a field until
            // loadForm selects it.
            currentBaseCurrencyName = savedInstanceState.getString("currentBaseCurrencyName");
            quoteCurrenciesSpinner.currentCurrencyName = savedInstanceState.getString("currentQuoteCurrencyName");
            isAverage = savedInstanceState.getBoolean("isAverage", false);
            currentBaseValue = savedInstanceState.getFloat("currentBaseValue", 0f);
        } else {
            // On a first start the base comes from the preferred currency, the quote is an empty
            // string and the amount is 0.
            ReaderPreference reader = new ReaderPreference(context);
            currentBaseCurrencyName = reader.getCurrency();
            quoteCurrenciesSpinner.currentCurrencyName = "";
            isAverage = false;
            currentBaseValue = 0f;
        }
    }

    @Override
    protected void loadForm() {
        baseCurrenciesSpinner.load();
        quoteCurrenciesSpinner.load();
        // Setting the text fires the TextWatcher, so a value of 0f, written as "0.0", triggers a
        // calculate.
        baseValueView.setText(String.valueOf(currentBaseValue));
        isAverageView.setChecked(isAverage);
        // The selection comes last so that both spinners are already loaded when it is made.
        baseCurrenciesSpinner.setSelection(currentBaseCurrencyName);
    }

    /**
     * The stored names are swapped and only the base spinner is reselected; the quote side is left
     * to the base selection listener.
     */
    private void invertRates() {
        String baseCurrencyName = baseCurrenciesSpinner.currentCurrencyName;
        baseCurrenciesSpinner.currentCurrencyName = quoteCurrenciesSpinner.currentCurrencyName;
        quoteCurrenciesSpinner.currentCurrencyName = baseCurrencyName;
        baseCurrenciesSpinner.setCurrentSelection();
    }

    private void calculate() {
        try {
            // Any failure, such as no matching pair (a null pair throws here) or an amount that
            // does not parse, ends in the catch and shows dashes in both outputs.
            CurrencyPair currencyPair = databaseManager.getCurrencyPairByCurrencies(
                    baseCurrenciesSpinner.currentCurrencyName,
                    quoteCurrenciesSpinner.currentCurrencyName);

            int precision = new ReaderPreference(context).getDecimalPrecision();
            float value;
            if (isAverageView.isChecked()) {
                value = currencyPair.getAverageValue();
            } else {
                value = currencyPair.getBuyValue();
            }
            // A rate of exactly 0 is treated as no rate, so dashes replace the conversion.
            if (value == 0) {
                lastRateView.setText("-");
                quoteValueView.setText("-");
            } else {
                lastRateView.setText("1 " + baseCurrenciesSpinner.currentCurrencyName + " = " +
                        ConvertHelper.toFloatString(value, precision) + " " +
                        quoteCurrenciesSpinner.currentCurrencyName);
                // The amount is parsed again from the field, not taken from currentBaseValue. For
                // example, "10" with a rate of 4.2 passes 42.0 to toFloatString with the preferred
                // precision.
                quoteValueView.setText(ConvertHelper.toFloatString(
                        Float.valueOf(baseValueView.getText().toString()) * value, precision));
            }

            currentBaseCurrencyView.setText(baseCurrenciesSpinner.currentCurrencyName);
            currentQuoteCurrencyView.setText(quoteCurrenciesSpinner.currentCurrencyName);

            // This runs only after a successful update, so a failed lookup never opens details.
            showRateDetails(currencyPair.getId(), currencyPair.isInverted());
        } catch (Exception ex) {
            lastRateView.setText("-");
            quoteValueView.setText("-");
        }
    }

    /**
     * On a phone nothing happens; the converter never starts the details activity.
     */
    protected void showRateDetails(int id, boolean isRateInversed) {
        if (communication.isTablet()) {
            communication.startRateDetailsFragment(id, isRateInversed);
        }
    }
}
