/*
 * A dialog for creating a price alarm on one currency pair, reached through newInstance and then
 * saved by its Save button. It runs in a fixed order: onCreateDialog inflates the layout into the
 * inherited view field, then onActivityCreated binds the widgets, loads the pair and the restored
 * or default state, and fills the form. The spinner, text and ringtone fields mirror the user's
 * choices between those steps and onSaveInstanceState. When Save is pressed, createAlarm turns
 * that state plus the value field into an Alarm for databaseManager.
 */
package skw.android.apps.finance.forexalarm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.model.Alarm;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

public class NewAlarmDialog extends BaseDialog {

    private static final String LOG = NewAlarmDialog.class.getSimpleName();

    private TextView currencyPairView;
    private Spinner alarmRateTypeView;
    private Spinner alarmComparisonTypeView;
    private TextView currentQuoteCurrencyView;
    private TextView lastRateView;
    private TextView ringtoneNameView;
    private EditText alarmValueView;

    private int currencyPairId;
    private boolean isRateInverted;
    private CurrencyPair currencyPair;
    private String baseCurrencyName;
    private String quoteCurrencyName;
    private int currentAlarmRateTypePosition;
    private int currentAlarmComparisonTypePosition;
    private float currentValue;
    private String currentRingtone;

    /**
     * The pair id and direction go into the fragment arguments, so they are still there when the
     * dialog is recreated. The key strings must match the ones read in loadComponents, including
     * "isRateInversed".
     */
    public static NewAlarmDialog newInstance(int currencyPairId, boolean isRateInverted) {
        NewAlarmDialog dialog = new NewAlarmDialog();

        Bundle args = new Bundle();
        args.putInt("currencyPairId", currencyPairId);
        args.putBoolean("isRateInversed", isRateInverted);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * The inflated layout is kept in the inherited view field because loadView looks up every
     * widget in it later, in onActivityCreated. Passing null as the negative listener lets Cancel
     * just close the dialog.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        view = inflater.inflate(R.layout.new_alarm_dialog, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setTitle(R.string.new_alarm)
                .setView(view)
                .setPositiveButton(R.string.save, new PositiveButtonClickListener())
                .setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters. loadView must run first because setDefaultRingtone, which
        // loadComponents may call, writes to ringtoneNameView. loadComponents must precede
        // loadForm, which reads the currency names, positions, value and ringtone that it sets.
        loadView();
        loadComponents(savedInstanceState);
        loadForm();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These four keys are the ones loadComponents reads back when savedInstanceState is not
        // null. The pair itself is reloaded from the arguments instead.
        outState.putInt("currentAlarmRateTypePosition", currentAlarmRateTypePosition);
        outState.putInt("currentAlarmComparisonTypePosition", currentAlarmComparisonTypePosition);
        outState.putFloat("currentValue", currentValue);
        outState.putString("currentRingtone", currentRingtone);
    }

    private void loadView() {
        currencyPairView = (TextView) view.findViewById(R.id.text_new_alarm_currency_pair);

        alarmRateTypeView = (Spinner) view.findViewById(R.id.spinner_new_alarm_rate_type);
        // Changing the rate type only stores the new position and redraws the last-rate line.
        alarmRateTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentAlarmRateTypePosition = position;
                calculateRate();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        lastRateView = (TextView) view.findViewById(R.id.text_new_alarm_last_rate);

        alarmComparisonTypeView = (Spinner) view.findViewById(R.id.spinner_new_alarm_comparison_type);
        // Changing the comparison type also replaces any chosen ringtone with the preference
        // default for the new type.
        alarmComparisonTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentAlarmComparisonTypePosition = position;
                calculateRate();
                setDefaultRingtone();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        alarmValueView = (EditText) view.findViewById(R.id.edit_new_alarm_value);
        alarmValueView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that does not parse, such as "", "-" or ".", leaves currentValue at the
                // last value that did parse; createAlarm parses the field itself.
                try {
                    currentValue = Float.valueOf(s.toString());
                } catch (Exception ex) {

                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Only a real Enter key-down event (non-null event) hides the keyboard and consumes the
        // action. Editor actions that arrive with a null event return false and keep their default
        // handling.
        alarmValueView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean result = false;

                if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(alarmValueView.getWindowToken(), 0);
                    result = true;
                }

                return result;
            }
        });

        currentQuoteCurrencyView = (TextView) view.findViewById(R.id.text_new_alarm_quote_currency);

        ringtoneNameView = (TextView) view.findViewById(R.id.text_new_alarm_ringtone);
    }

    private void loadComponents(Bundle savedInstanceState) {
        // A missing id falls back to -1, which is still passed to getCurrencyPairById.
        currencyPairId = getArguments().getInt("currencyPairId", -1);
        isRateInverted = getArguments().getBoolean("isRateInversed", false);

        currencyPair = databaseManager.getCurrencyPairById(currencyPairId);
        // The inversion flag is set on the pair before its currency names are read here, and
        // before calculateRate reads its values.
        currencyPair.setInverted(isRateInverted);
        baseCurrencyName = currencyPair.getBaseCurrency();
        quoteCurrencyName = currencyPair.getQuoteCurrency();

        // On a fresh start the dialog begins with both spinners at position 0, a value of 0 and an
        // empty ringtone. The empty ringtone means none is chosen yet.
        if (savedInstanceState != null) {
            currentAlarmRateTypePosition = savedInstanceState.getInt("currentAlarmRateTypePosition", 0);
            currentAlarmComparisonTypePosition = savedInstanceState.getInt("currentAlarmComparisonTypePosition", 0);
            currentValue = savedInstanceState.getFloat("currentValue", 0);
            currentRingtone = savedInstanceState.getString("currentRingtone");
        } else {
            currentAlarmRateTypePosition = 0;
            currentAlarmComparisonTypePosition = 0;
            currentValue = 0;
            currentRingtone = "";
        }

        // Only an empty string triggers the default. A restored null ringtone is not "", so it is
        // left as null.
        if ("".equals(currentRingtone)) {
            setDefaultRingtone();
        }
    }

    private void loadForm() {
        // Adapters must be set before setSelection, or the saved positions have no items to
        // select.
        loadTypes();

        currencyPairView.setText(baseCurrencyName + "/" + quoteCurrencyName);
        alarmRateTypeView.setSelection(currentAlarmRateTypePosition);
        alarmComparisonTypeView.setSelection(currentAlarmComparisonTypePosition);
        // A value of 0 shows as "0.0". Setting the text fires the TextWatcher, which parses it
        // back to the same float.
        alarmValueView.setText(String.valueOf(currentValue));
        ringtoneNameView.setText(currentRingtone);
    }

    /**
     * The list order from each getAll call must line up with the position constants that
     * calculateRate and setDefaultRingtone compare against. Those same positions are also stored
     * in the Alarm as its type values.
     */
    private void loadTypes() {
        List<String> alarmRateTypes = Alarm.AlarmRateType.getAll(context);
        ArrayAdapter<String> alarmRateTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, alarmRateTypes);
        alarmRateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarmRateTypeView.setAdapter(alarmRateTypeAdapter);

        List<String> alarmComparisonTypes = Alarm.AlarmComparisonType.getAll(context);
        ArrayAdapter<String> alarmComparisonTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, alarmComparisonTypes);
        alarmComparisonTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarmComparisonTypeView.setAdapter(alarmComparisonTypeAdapter);
    }

    private void setDefaultRingtone()
    {
        Uri newRingtoneUri;

        // MORE uses the "more than" ringtone preference. Every other position uses the "less than"
        // one.
        if (currentAlarmComparisonTypePosition == Alarm.AlarmComparisonType.MORE) {
            // The preference string is parsed into a Uri so that ConvertHelper can resolve a
            // display title. The field itself keeps the Uri's string form for saving.
            newRingtoneUri = Uri.parse(new ReaderPreference(context).getMoreThanRingtone());
        } else {
            newRingtoneUri = Uri.parse(new ReaderPreference(context).getLessThanRingtone());
        }

        currentRingtone = newRingtoneUri.toString();
        ringtoneNameView.setText(ConvertHelper.toRingtoneTitle(context, newRingtoneUri));
    }

    private void calculateRate() {
        try {
            float value = 0f;
            int precision = new ReaderPreference(context).getDecimalPrecision();

            // Any other position leaves value at 0.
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

            // A value of 0, whether from an unmatched position or from the pair itself, is shown
            // as "-" rather than as a zero rate.
            if (value == 0) {
                lastRateView.setText("-");
            } else {
                // For example, with EUR as base and USD as quote, the line reads "1 EUR = <value>
                // USD", with the value formatted to the preferred number of decimals.
                lastRateView.setText("1 " + baseCurrencyName
                        + " = " + ConvertHelper.toFloatString(value, precision)
                        + " " + quoteCurrencyName);
            }

            currentQuoteCurrencyView.setText(quoteCurrencyName);
        } catch (Exception ex) {
            // Any failure while reading preferences or pair values shows "-". In that case the
            // quote-currency label is left unchanged.
            lastRateView.setText("-");
        }
    }

    private Alarm createAlarm()
    {
        Alarm alarm = null;

        try {
            String currencyPairName = baseCurrencyName + "/" + quoteCurrencyName;
            // The value is parsed from the field text rather than taken from currentValue, so an
            // empty or non-numeric entry throws NumberFormatException here. The alarm gets the two
            // selected positions, the pair's inversion flag, a "BASE/QUOTE" name, the ringtone Uri
            // string and the current time in milliseconds.
            alarm = new Alarm(-1, currencyPair.getId(), currentAlarmRateTypePosition, currentAlarmComparisonTypePosition, Float.valueOf(alarmValueView.getText().toString()), true, currencyPair.isInverted(), currencyPairName, currentRingtone, (new Date()).getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A null result means the alarm could not be built; the Save handler reports this as
        // incomplete input.
        return alarm;
    }

    private class PositiveButtonClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            // A null alarm shows a long "please complete" toast and saves nothing. Otherwise the
            // alarm is stored and a short confirmation toast is shown.
            Alarm newAlarm = createAlarm();

            if (newAlarm == null) {
                Toast.makeText(context, context.getString(R.string.please_complete_info), Toast.LENGTH_LONG).show();
            } else {
                databaseManager.saveAlarm(newAlarm);

                Toast.makeText(context, context.getString(R.string.info_alarm_activated), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
