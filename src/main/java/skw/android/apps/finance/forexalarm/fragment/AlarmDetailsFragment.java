/*
 * Edits one stored alarm: its base and quote currencies, rate type, comparison type, target value
 * and ringtone. The state comes from a saved bundle, from the alarm row in the database, or from
 * defaults, and loadForm then pushes it into the widgets that loadView built. Each spinner
 * listener writes its change back into the fields and calls calculateRate to show the pair's
 * latest rate. The selected currency names are read from the two spinner wrappers, while the other
 * choices live in this fragment's fields. Saving builds a new Alarm from those fields and the
 * value text, stores it through databaseManager and closes the screen; removal goes through
 * RemoveAlarmDialog.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.model.Alarm;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.dialog.RemoveAlarmDialog;
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;
import skw.android.apps.finance.forexalarm.view.BaseCurrenciesSpinnerView;
import skw.android.apps.finance.forexalarm.view.QuoteCurrenciesSpinnerView;

/**
 * Fragment for setting an existing alarm target for a currency pair.
 */
public class AlarmDetailsFragment extends BaseFragment implements RemoveAlarmDialog.RemoveAlarmListener {
    private static final String LOG = AlarmDetailsFragment.class.getSimpleName();

    /**
     * The layout this instance inflated. loadView reads its views from here.
     */
    private View view;

    // UI references
    private BaseCurrenciesSpinnerView baseCurrenciesSpinner;
    private QuoteCurrenciesSpinnerView quoteCurrenciesSpinner;
    private TextView lastRateView;
    private TextView currentQuoteCurrencyView;
    private TextView ringtoneNameView;
    private EditText alarmValueView;
    private ImageButton invertCurrenciesView;
    private Spinner baseCurrenciesView;
    private Spinner quoteCurrenciesView;
    private Spinner alarmRateTypeView;
    private Spinner alarmComparisonTypeView;
    private Button changeRingtoneView;

    // Current state
    private int alarmId;
    /**
     * Base currency that loadForm selects. After that, the selected base name is read from
     * baseCurrenciesSpinner.currentCurrencyName instead of this field.
     */
    private String currentBaseCurrencyName;
    /**
     * Spinner positions that are used directly as the alarm's rate type and comparison type
     * values, both when saved and when compared in calculateRate and setDefaultRingtone.
     */
    private int currentAlarmRateTypePosition;
    private int currentAlarmComparisonTypePosition;
    /**
     * Target value that loadForm writes into the field and that is kept in the saved state.
     * createAlarm does not read it.
     */
    private float currentValue;
    /**
     * Ringtone URI as a string. loadComponents replaces an empty string with the default for the
     * current comparison type.
     */
    private String currentRingtone;
    /**
     * False until the first comparison type selection event after loadForm, so that this event
     * does not overwrite the ringtone that was loaded.
     */
    private boolean isRingtoneLoaded;

    /**
     * Use this factory method to create a new instance of this fragment
     * using the provided parameters.
     *
     * @param alarmId The alarm id.
     * @return A new instance of fragment AlarmDetailsFragment.
     */
    public static AlarmDetailsFragment newInstance(int alarmId) {
        // The id travels in the arguments bundle, and loadComponents reads it back under the same
        // "alarmId" key when there is no saved state.
        AlarmDetailsFragment fragment = new AlarmDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("alarmId", alarmId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AlarmDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            // If inflation throws, the exception is swallowed and the layout left from this
            // instance's earlier inflation is returned.
            view = inflater.inflate(R.layout.alarm_details, container, false);
        } catch (InflateException ex) {
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The base name is taken from the spinner wrapper so that a change the user made survives
        // recreation. loadComponents restores it into currentBaseCurrencyName, which loadForm then
        // selects. Every key here must match the keys read in loadComponents.
        outState.putInt("alarmId", alarmId);
        outState.putString("currentBaseCurrencyName", baseCurrenciesSpinner.currentCurrencyName);
        outState.putString("currentQuoteCurrencyName", quoteCurrenciesSpinner.currentCurrencyName);
        outState.putInt("currentAlarmRateTypePosition", currentAlarmRateTypePosition);
        outState.putInt("currentAlarmComparisonTypePosition", currentAlarmComparisonTypePosition);
        outState.putFloat("currentValue", currentValue);
        outState.putString("currentRingtone", currentRingtone);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu items
        inflater.inflate(R.menu.menu_alarm_details, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.menu_alarm_details_save: {
                save();
                result = true;
                break;
            }
            case R.id.menu_alarm_details_remove: {
                // Removal is confirmed in RemoveAlarmDialog, which is shown as a child of this
                // fragment and receives the current alarm id.
                RemoveAlarmDialog.newInstance(alarmId)
                        .show(getChildFragmentManager(), RemoveAlarmDialog.class.getName());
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
    public void close() {
        // When isResourcesTablet returns false, the fragment is left through a back press on the
        // host activity. Otherwise nothing happens and the fragment stays shown.
        if (!isResourcesTablet()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected void loadComponents(Bundle savedInstanceState) {
        // This reads quoteCurrenciesSpinner, and setDefaultRingtone writes ringtoneNameView, so
        // loadView must already have run. Saved state is checked before the arguments, so a
        // recreated fragment keeps the user's unsaved edits instead of reloading the alarm from
        // the database.
        if (savedInstanceState != null) {
            // Restore previous state
            alarmId = savedInstanceState.getInt("alarmId", -1);
            currentBaseCurrencyName = savedInstanceState.getString("currentBaseCurrencyName");
            quoteCurrenciesSpinner.currentCurrencyName = savedInstanceState.getString("currentQuoteCurrencyName");
            currentAlarmRateTypePosition = savedInstanceState.getInt("currentAlarmRateTypePosition", 0);
            currentAlarmComparisonTypePosition = savedInstanceState.getInt("currentAlarmComparisonTypePosition", 0);
            currentValue = savedInstanceState.getFloat("currentValue");
            currentRingtone = savedInstanceState.getString("currentRingtone");
        } else if (getArguments() != null) {
            // Load alarm from database
            alarmId = getArguments().getInt("alarmId", -1);
            Alarm alarm = databaseManager.getAlarmById(alarmId);
            // The stored pair name has the form "BASE/QUOTE". For example, "EUR/USD" gives "EUR"
            // and "USD"; createAlarm builds the name the same way.
            String[] currencyPair = alarm.getCurrencyPairName().split("/");
            currentBaseCurrencyName = currencyPair[0];
            quoteCurrenciesSpinner.currentCurrencyName = currencyPair[1];
            currentAlarmRateTypePosition = alarm.getAlarmRateType();
            currentAlarmComparisonTypePosition = alarm.getAlarmComparisonType();
            currentValue = alarm.getValue();
            currentRingtone = alarm.getRingtoneName();
        } else {
            // Define default values
            alarmId = -1;
            baseCurrenciesSpinner.currentCurrencyName = "";
            quoteCurrenciesSpinner.currentCurrencyName = "";
            currentAlarmRateTypePosition = 0;
            currentAlarmComparisonTypePosition = 0;
            currentValue = 0;
            currentRingtone = "";
        }

        // Defines the default ringtone if none is specified
        if ("".equals(currentRingtone)) {
            // setDefaultRingtone chooses by currentAlarmComparisonTypePosition, so it must run
            // after every branch above has set that position.
            setDefaultRingtone();
        }
    }

    @Override
    protected void loadView() {
        // Base currencies
        baseCurrenciesView = (Spinner) view.findViewById(R.id.spinner_alarm_details_base_currencies);
        // The wrapper holds the adapter and the selected name for this spinner. The listener below
        // keeps that name in step with the selection.
        baseCurrenciesSpinner = new BaseCurrenciesSpinnerView(context, baseCurrenciesView);
        baseCurrenciesView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                baseCurrenciesSpinner.setCurrentCurrencyName(position);
                // The quote list is refreshed for the new base before the rate is recalculated, so
                // that calculateRate looks up the new pair.
                quoteCurrenciesSpinner.refresh(baseCurrenciesSpinner.currentCurrencyName);
                calculateRate();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Invert currencies
        invertCurrenciesView = (ImageButton) view.findViewById(R.id.button_alarm_details_swap_currencies);
        invertCurrenciesView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                invertRates();
            }
        });

        // Quote currencies
        quoteCurrenciesView = (Spinner) view.findViewById(R.id.spinner_alarm_details_quote_currencies);
        quoteCurrenciesSpinner = new QuoteCurrenciesSpinnerView(context, quoteCurrenciesView);
        quoteCurrenciesView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only the quote name changes here; the base and the quote list are left as they
                // are.
                quoteCurrenciesSpinner.setCurrentCurrencyName(position);
                calculateRate();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Alarm rate type
        alarmRateTypeView = (Spinner) view.findViewById(R.id.spinner_alarm_details_rate_type);
        // The position is saved as the alarm's rate type, and calculateRate reads it the same way.
        alarmRateTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                currentAlarmRateTypePosition = position;
                calculateRate();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Last rate
        lastRateView = (TextView) view.findViewById(R.id.text_alarm_details_last_rate);

        // Alarm comparison type
        alarmComparisonTypeView = (Spinner) view.findViewById(R.id.spinner_alarm_details_comparison_type);

        alarmComparisonTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                currentAlarmComparisonTypePosition = position;
                calculateRate();
                // The first event after loadForm only sets the flag. Each later change of
                // comparison type replaces the ringtone with that type's default, which discards a
                // ringtone picked earlier.
                if (isRingtoneLoaded)
                    setDefaultRingtone();
                isRingtoneLoaded = true;
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Alarm value
        alarmValueView = (EditText) view.findViewById(R.id.edit_alarm_details_value);
        alarmValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that does not parse, such as "", "-" or ".", is ignored, and currentValue
                // keeps the last number that parsed; createAlarm parses the field itself.
                try {
                    currentValue = Float.valueOf(s.toString());
                } catch (Exception ex) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        alarmValueView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only an Enter key-down is consumed, after the keyboard is hidden. IME action
                // buttons pass a null event, and those actions return false so their default
                // handling still runs.
                boolean result = false;

                // Check if the enter key was pressed
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Hide keyboard
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(alarmValueView.getWindowToken(), 0);
                    result = true;
                }

                return result;
            }
        });

        // Current quote currency
        currentQuoteCurrencyView = (TextView) view.findViewById(R.id.text_alarm_details_quote_currency);

        // Change ringtone
        ringtoneNameView = (TextView) view.findViewById(R.id.text_alarm_details_ringtone);
        changeRingtoneView = (Button) view.findViewById(R.id.button_alarm_details_ringtone);
        changeRingtoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the current URI preselects it in the system picker. TYPE_ALL lists
                // ringtone, notification and alarm sounds together.
                Uri uri = Uri.parse(currentRingtone);
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ringtone_colon));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
                // The picker's answer comes back in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void loadForm() {
        // Reset here so that the selection event following setSelection below leaves the loaded
        // ringtone in place.
        isRingtoneLoaded = false;

        // Load the spinners
        baseCurrenciesSpinner.load();
        quoteCurrenciesSpinner.load();
        loadTypes();

        // For example, a value of 1.25 is shown as "1.25", and the default 0 is shown as "0.0".
        alarmValueView.setText(String.valueOf(currentValue));
        alarmComparisonTypeView.setSelection(currentAlarmComparisonTypePosition);
        alarmRateTypeView.setSelection(currentAlarmRateTypePosition);
        // Selecting the base leads to the base listener running, which refreshes the quote list
        // and computes the rate. The quote spinner is not selected directly here.
        baseCurrenciesSpinner.setSelection(currentBaseCurrencyName);
        ringtoneNameView.setText(ConvertHelper.toRingtoneTitle(context, Uri.parse(currentRingtone)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any request code is accepted. A cancel, or a null picked URI such as the picker's silent
        // choice, keeps the current ringtone.
        if (intent != null) {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (resultCode == Activity.RESULT_OK && uri != null) {
                currentRingtone = uri.toString();
                ringtoneNameView.setText(ConvertHelper.toRingtoneTitle(context, uri));
            }
        }
    }

    /**
     * Loads the rate types and the comparison types.
     */
    private void loadTypes() {
        // Alarm rate type
        List<String> alarmRateTypes = Alarm.AlarmRateType.getAll(context);
        // The order of this list sets the positions that are saved as rate type values, and the
        // same holds for the comparison list below. Both orders must follow the
        // Alarm.AlarmRateType and Alarm.AlarmComparisonType constants.
        ArrayAdapter<String> alarmRateTypeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, alarmRateTypes);
        alarmRateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarmRateTypeView.setAdapter(alarmRateTypeAdapter);

        // Alarm comparison type
        List<String> alarmComparisonTypes = Alarm.AlarmComparisonType.getAll(context);
        ArrayAdapter<String> alarmComparisonTypeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, alarmComparisonTypes);
        alarmComparisonTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarmComparisonTypeView.setAdapter(alarmComparisonTypeAdapter);
    }

    private void invertRates() {
        // Only the names are swapped; for example, EUR/USD becomes USD/EUR. setCurrentSelection on
        // the base wrapper updates the spinner, and the base listener refreshes the quote list and
        // the rate when the base selection changes.
        String baseCurrencyName = baseCurrenciesSpinner.currentCurrencyName;
        baseCurrenciesSpinner.currentCurrencyName = quoteCurrenciesSpinner.currentCurrencyName;
        quoteCurrenciesSpinner.currentCurrencyName = baseCurrencyName;
        baseCurrenciesSpinner.setCurrentSelection();
    }

    /**
     * Sets the default ringtone according to the comparison type.
     */
    private void setDefaultRingtone() {
        Uri uri;

        // MORE takes the "more than" ringtone from preferences; any other position takes the
        // "less than" one.
        if (currentAlarmComparisonTypePosition == Alarm.AlarmComparisonType.MORE) {
            // The preference is read on each call, so a default ringtone changed in settings is
            // used the next time.
            uri = Uri.parse(new ReaderPreference(context).getMoreThanRingtone());
        } else {
            uri = Uri.parse(new ReaderPreference(context).getLessThanRingtone());
        }

        currentRingtone = uri.toString();
        ringtoneNameView.setText(ConvertHelper.toRingtoneTitle(context, uri));
    }

    private void calculateRate() {
        try {
            // The pair is looked up by the two current names. If the lookup fails or anything else
            // throws, the catch shows "-" and the quote currency label below is left unchanged.
            CurrencyPair currencyPair = databaseManager.getCurrencyPairByCurrencies(baseCurrenciesSpinner.currentCurrencyName, quoteCurrenciesSpinner.currentCurrencyName);
            float value = 0;
            int precision = new ReaderPreference(context).getDecimalPrecision();

            // Any other position leaves value at 0, which is shown as "-".
            switch (currentAlarmRateTypePosition) {
                case Alarm.AlarmRateType.AVERAGE:
                    value = currencyPair.getAverageValue();
                    break;
                case Alarm.AlarmRateType.BUY:
                    value = currencyPair.getBuyValue();
                    break;
                case Alarm.AlarmRateType.SELL:
                    value = currencyPair.getSellValue();
                    break;
            }

            // Update the UI
            if (value == 0) {
                lastRateView.setText("-");
            } else {
                // For example, base EUR, quote USD and a value of 1.085 give "1 EUR = ", then the
                // value formatted by ConvertHelper at the preferred decimal precision, then "
                // USD".
                lastRateView.setText(new StringBuilder().append("1 ").append(baseCurrenciesSpinner.currentCurrencyName).append(" = ")
                        .append(ConvertHelper.toFloatString(value, precision)).append(" ").append(quoteCurrenciesSpinner.currentCurrencyName));
            }

            currentQuoteCurrencyView.setText(quoteCurrenciesSpinner.currentCurrencyName);
        } catch (Exception ex) {
            lastRateView.setText("-");
        }
    }

    private void save() {
        // A null alarm means the inputs could not be turned into one; the screen then stays open
        // and shows a message.
        Alarm alarm = createAlarm();

        if (alarm == null) {
            Toast.makeText(context, context.getString(R.string.please_complete_info), Toast.LENGTH_LONG).show();
        } else {
            databaseManager.saveAlarm(alarm);
            Toast.makeText(context, context.getString(R.string.info_alarm_activated), Toast.LENGTH_SHORT).show();
            // close runs only after the alarm has been stored.
            close();
        }
    }

    /**
     * Function for creating an alarm setup according to the user inputs.
     *
     * @return the alarm, if the user inputs are valid; otherwise, null.
     */
    private Alarm createAlarm() {
        Alarm alarm;

        try {
            // The value is parsed from the field text, not taken from currentValue, so empty or
            // non-numeric text throws and the method returns null. The alarm is stored as active,
            // with the pair's inverted flag, the "BASE/QUOTE" name and the current time in
            // milliseconds. alarmId is -1 when the fragment was created without one.
            CurrencyPair currencyPair = databaseManager.getCurrencyPairByCurrencies(baseCurrenciesSpinner.currentCurrencyName, quoteCurrenciesSpinner.currentCurrencyName);
            String currencyPairName = baseCurrenciesSpinner.currentCurrencyName + "/" + quoteCurrenciesSpinner.currentCurrencyName;
            alarm = new Alarm(alarmId, currencyPair.getId(), currentAlarmRateTypePosition, currentAlarmComparisonTypePosition, Float.valueOf(alarmValueView.getText().toString()), true, currencyPair.isInverted(), currencyPairName, currentRingtone, new Date().getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
            alarm = null;
        }

        return alarm;
    }

    private void showRateDetails(int id) {
    }
}
