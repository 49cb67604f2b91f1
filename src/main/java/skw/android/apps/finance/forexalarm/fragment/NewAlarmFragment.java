/*
 * Form for creating a price alarm from a base and quote currency, a rate type, a comparison type,
 * a threshold value and a ringtone. loadView binds the widgets and listeners and creates the
 * spinner wrappers. loadComponents restores the current values from a saved Bundle or from
 * preferences, and loadForm then fills the spinners and applies those values. Each spinner change
 * goes through calculateRate, which looks up the pair and shows its last rate for the chosen rate
 * type. The save menu item builds an Alarm with createAlarm, stores it and goes back. The current
 * values are held in fields shared by these methods and written out in onSaveInstanceState;
 * isRingtoneLoaded keeps loadForm's own selections from resetting the ringtone.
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
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;
import skw.android.apps.finance.forexalarm.view.BaseCurrenciesSpinnerView;
import skw.android.apps.finance.forexalarm.view.QuoteCurrenciesSpinnerView;

public class NewAlarmFragment extends BaseFragment {
	
	private static final String LOG = NewAlarmFragment.class.getSimpleName();
	
	/**
	 * Kept in a field so the previously inflated view can be returned if inflation throws.
	 */
	private View view = null;
	
	private Spinner baseCurrenciesView;
	private BaseCurrenciesSpinnerView baseCurrenciesSpinner;
	private ImageButton invertCurrenciesView;
	
	private Spinner quoteCurrenciesView;
	private QuoteCurrenciesSpinnerView quoteCurrenciesSpinner;
	
	private Spinner alarmRateTypeView;
	private TextView lastRateView;
	
	private Spinner alarmComparisonTypeView;	
	private EditText alarmValueView;
	private TextView currentQuoteCurrencyView;
	
	private TextView ringtoneNameView;
	private Button changeRingtoneView;
	
	/**
	 * Spinner positions. They are also stored unchanged in the Alarm as its rate and comparison
	 * types.
	 */
	private int currentAlarmRateTypePosition;
	private int currentAlarmComparisonTypePosition;
	/**
	 * Only carries the saved or preferred base name until loadForm selects it; afterwards the base
	 * spinner's own name is used.
	 */
	private String currentBaseCurrencyName;
	private float currentValue;
	
	/**
	 * False while loadForm applies selections, true afterwards.
	 */
	private boolean isRingtoneLoaded;
	/**
	 * Ringtone URI as a string; an empty value is replaced by the comparison type's default in
	 * loadComponents.
	 */
	private String currentRingtone;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try	{
			view = inflater.inflate(R.layout.new_alarm, container, false);
		} catch (InflateException e) {
		    /* inflation failed, keep the previously inflated view */
		}		
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("currentAlarmRateTypePosition", currentAlarmRateTypePosition);
		outState.putInt("currentAlarmComparisonTypePosition", currentAlarmComparisonTypePosition);
		// The names are read from the spinner wrappers, not the fields, so a later selection or
		// swap is what gets saved.
		outState.putString("currentBaseCurrencyName", baseCurrenciesSpinner.currentCurrencyName);
		outState.putString("currentQuoteCurrencyName", quoteCurrenciesSpinner.currentCurrencyName);
		outState.putFloat("currentValue", currentValue);
		outState.putString("currentRingtone", currentRingtone);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the save item, which onOptionsItemSelected routes to save.
		inflater.inflate(R.menu.menu_new_alarm, menu);
		super.onCreateOptionsMenu(menu, inflater);	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		
		switch (item.getItemId()) {
		case R.id.menu_new_alarm_save:
			save();
			break;
		default: 
			processed = super.onOptionsItemSelected(item);		
		}
		
		return processed;
	}

	@Override
	protected void loadView() {
		baseCurrenciesView = (Spinner)view.findViewById(R.id.spinner_new_alarm_base_currencies);
		baseCurrenciesSpinner = new BaseCurrenciesSpinnerView(context, baseCurrenciesView);
		baseCurrenciesView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {				
				// The quote list is refreshed for the new base before the rate is recalculated,
				// because the pair lookup uses both names.
				baseCurrenciesSpinner.setCurrentCurrencyName(position);
				quoteCurrenciesSpinner.refresh(baseCurrenciesSpinner.currentCurrencyName);
				calculateRate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				//DO NOTHING
			}
		});
		
		invertCurrenciesView = (ImageButton)view.findViewById(R.id.button_new_alarm_swap_currencies);
		invertCurrenciesView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)  {		
				// Swaps base and quote; see invertRates.
				invertRates();
			}
		});
		
		quoteCurrenciesView = (Spinner)view.findViewById(R.id.spinner_new_alarm_quote_currencies);
		quoteCurrenciesSpinner = new QuoteCurrenciesSpinnerView(context, quoteCurrenciesView);
		quoteCurrenciesView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				quoteCurrenciesSpinner.setCurrentCurrencyName(position);				
				calculateRate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				//DO NOTHING
			}		
		});
		
		alarmRateTypeView = (Spinner)view.findViewById(R.id.spinner_new_alarm_rate_type);
		alarmRateTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {				
				// The position picks the value in calculateRate's switch.
				currentAlarmRateTypePosition = position;
				calculateRate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				//DO NOTHING
			}
		});
		
		lastRateView = (TextView)view.findViewById(R.id.text_new_alarm_last_rate);
		
		alarmComparisonTypeView = (Spinner)view.findViewById(R.id.spinner_new_alarm_comparison_type);
		alarmComparisonTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Compared before the field is overwritten, so a report of the already current
				// position doesn't count as a change.
				boolean isChanged = position != currentAlarmComparisonTypePosition;
				currentAlarmComparisonTypePosition = position;						
				calculateRate();				
				// Changing the comparison type resets the ringtone to that type's default, but
				// only after loadForm has set isRingtoneLoaded. The selection that loadForm
				// applies, reported after layout, keeps a restored ringtone.
				if (isRingtoneLoaded && isChanged) setDefaultRingtone();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				//DO NOTHING
			}
		});
		
		alarmValueView = (EditText)view.findViewById(R.id.edit_new_alarm_value);
		alarmValueView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//DO NOTHING				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Text that doesn't parse, such as an empty field or a lone "-", leaves
					// currentValue at its last parsed value; createAlarm parses the field itself.
					currentValue = Float.valueOf(s.toString());					
				} catch (Exception e) {
					//DO NOTHING
				}				
			}	
			
			@Override
			public void afterTextChanged(Editable s) {
				//DO NOTHING				
			}
		});
		
		alarmValueView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean processed = false;
				
				// Only an Enter key-down event hides the keyboard and is consumed; other editor
				// actions return false and keep their default handling.
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(alarmValueView.getWindowToken(), 0);
					processed = true;
				}
				
				return processed;
			}
		});
		
		currentQuoteCurrencyView = (TextView)view.findViewById(R.id.text_new_alarm_quote_currency);
		
		ringtoneNameView = (TextView)view.findViewById(R.id.text_new_alarm_ringtone);
		changeRingtoneView = (Button)view.findViewById(R.id.button_new_alarm_ringtone);
		changeRingtoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current ringtone is preselected in the picker, and the picked one comes back
				// through onActivityResult.
				final Uri uri = Uri.parse(currentRingtone);
				final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ringtone_colon));
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);					
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void loadComponents(Bundle savedInstanceState) {	
		// This dereferences quoteCurrenciesSpinner, which loadView creates, so loadView must run
		// first.
		if (savedInstanceState != null) {
			//Load from saved data
			currentBaseCurrencyName = savedInstanceState.getString("currentBaseCurrencyName");
			// The quote name goes straight into its wrapper, while the base name waits in a field
			// until loadForm selects it.
			quoteCurrenciesSpinner.currentCurrencyName = savedInstanceState.getString("currentQuoteCurrencyName");
			currentAlarmRateTypePosition = savedInstanceState.getInt("currentAlarmRateTypePosition", 0);
			currentAlarmComparisonTypePosition = savedInstanceState.getInt("currentAlarmComparisonTypePosition", 0);
			currentValue = savedInstanceState.getFloat("currentValue", 0);
			currentRingtone = savedInstanceState.getString("currentRingtone");
		} else {
			//Load from preferences
			final ReaderPreference preferences = new ReaderPreference(context);
			currentBaseCurrencyName = preferences.getCurrency();
			// An empty quote name and position 0 for both types are the starting values of a new
			// form.
			quoteCurrenciesSpinner.currentCurrencyName = "";
			currentAlarmRateTypePosition = 0;
			currentAlarmComparisonTypePosition = 0;
			currentValue = 0;
			currentRingtone = "";
		}	
		
		// With comparison position 0 this picks the default ringtone by the rule in
		// setDefaultRingtone, and it writes the ringtone label, so the views must already be
		// bound.
		if ("".equals(currentRingtone)) setDefaultRingtone();
	}

	@Override
	protected void loadForm() {
		// Cleared first so that the selections applied below don't reset a restored ringtone.
		isRingtoneLoaded = false;
		
		baseCurrenciesSpinner.load();
		quoteCurrenciesSpinner.load();
		
		loadTypes();
		
		// setText fires onTextChanged, which parses the text back into currentValue; for example 0
		// becomes the text "0.0" and parses back to 0.
		alarmValueView.setText(String.valueOf(currentValue));		
		alarmComparisonTypeView.setSelection(currentAlarmComparisonTypePosition);
		alarmRateTypeView.setSelection(currentAlarmRateTypePosition);
		// Selecting the base runs its listener, which refreshes the quote list and recalculates
		// the rate.
		baseCurrenciesSpinner.setSelection(currentBaseCurrencyName);
		
		// The label shows the title of the restored or default ringtone.
		ringtoneNameView.setText(ConvertHelper.toRingtoneTitle(context, Uri.parse(currentRingtone)));
		
		isRingtoneLoaded = true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);	

		// A cancelled pick or a missing URI keeps the current ringtone and label.
		if (intent != null) {
			final Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if(resultCode == Activity.RESULT_OK && uri != null) {
				//New ringtone is set.
				currentRingtone = uri.toString();
				ringtoneNameView.setText(ConvertHelper.toRingtoneTitle(context, uri));
			}
		}
	}

	private void loadTypes() {
		// Positions in these lists are the values compared with the AlarmRateType and
		// AlarmComparisonType constants.
		final List<String> alarmRateTypes = Alarm.AlarmRateType.getAll(context);
		ArrayAdapter<String> alarmRateTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, alarmRateTypes);
		alarmRateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);					
		alarmRateTypeView.setAdapter(alarmRateTypeAdapter);
		
		final List<String> alarmComparisonTypes = Alarm.AlarmComparisonType.getAll(context);
		ArrayAdapter<String> alarmComparisonTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, alarmComparisonTypes);
		alarmComparisonTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);					
		alarmComparisonTypeView.setAdapter(alarmComparisonTypeAdapter);
	}
	
	private void invertRates() {
		// Example: EUR/USD becomes base USD and quote EUR. Both names are swapped in the fields
		// before anything is reselected.
		final String baseCurrencyName = baseCurrenciesSpinner.currentCurrencyName;	
		baseCurrenciesSpinner.currentCurrencyName = quoteCurrenciesSpinner.currentCurrencyName;
		quoteCurrenciesSpinner.currentCurrencyName = baseCurrencyName;	
		
		// Only the base spinner is reselected here; its selection listener then refreshes the
		// quote list with the new base.
		baseCurrenciesSpinner.setCurrentSelection();
	}
	
	private void setDefaultRingtone() {
		final Uri uri;
		// MORE takes the "more than" ringtone and every other position the "less than" one. This
		// relies on the order returned by AlarmComparisonType.getAll.
		if (currentAlarmComparisonTypePosition == Alarm.AlarmComparisonType.MORE) uri = Uri.parse(new ReaderPreference(context).getMoreThanRingtone());
		else uri = Uri.parse(new ReaderPreference(context).getLessThanRingtone());
			
		// Updates both the stored URI and the label, so a later save uses this default.
		currentRingtone = uri.toString();
		ringtoneNameView.setText(ConvertHelper.toRingtoneTitle(context, uri));
	}
	
	private void calculateRate() {
		try {
			// Any exception raised while finding or reading the pair lands in the catch and shows
			// "-".
			final CurrencyPair currencyPair = databaseManager.getCurrencyPairByCurrencies(baseCurrenciesSpinner.currentCurrencyName, quoteCurrenciesSpinner.currentCurrencyName);
			float rate = 0;
			
			// Read on every recalculation, so a changed preference applies at the next selection.
			int decimalPrecision = new ReaderPreference(context).getDecimalPrecision();
			
			// The positions match the order from AlarmRateType.getAll. Any other position leaves
			// the rate at 0.
			switch (currentAlarmRateTypePosition) {
				case Alarm.AlarmRateType.AVERAGE:
					rate = currencyPair.getAverageValue();
					break;
				case Alarm.AlarmRateType.BUY:
					rate = currencyPair.getBuyValue();
					break;
				case Alarm.AlarmRateType.SELL:
					rate = currencyPair.getSellValue();
					break;
			}
			
			// A rate of 0 shows "-". Otherwise, for base EUR and quote USD, the text is "1 EUR =
			// ", then the rate formatted to the preferred precision, then " USD".
			if (rate == 0) lastRateView.setText("-");
			else lastRateView.setText("1 " + baseCurrenciesSpinner.currentCurrencyName + " = " 
										+ ConvertHelper.toFloatString(rate, decimalPrecision) 
										+ " " + quoteCurrenciesSpinner.currentCurrencyName);
			// Labels the value field with the quote currency; when an exception occurs this label
			// is not updated.
			currentQuoteCurrencyView.setText(quoteCurrenciesSpinner.currentCurrencyName);
		} catch (Exception ex) {
			lastRateView.setText("-");			
		}
	}

	private void save() {
		final Alarm alarm = createAlarm();		
		// A null alarm means createAlarm failed on some input; the form stays open with a long
		// notice.
		if (alarm == null) {
			//Incomplete data
			Toast.makeText(context, context.getString(R.string.please_complete_info), Toast.LENGTH_LONG).show();
		} else {
			//Writing alarm
			databaseManager.saveAlarm(alarm);
			
			Toast.makeText(context, context.getString(R.string.info_alarm_activated), Toast.LENGTH_SHORT).show();
			
			// Leaves the form only after the alarm has been stored.
			close();
		}	
	}
	
	private Alarm createAlarm() {
		final Alarm alarm;

		try {
			// Any exception, including a threshold field that doesn't parse such as an empty one,
			// makes the method return null.
			final CurrencyPair currencyPair = databaseManager.getCurrencyPairByCurrencies(baseCurrenciesSpinner.currentCurrencyName, quoteCurrenciesSpinner.currentCurrencyName);			
			// For example "EUR/USD".
			final String currencyPairName = baseCurrenciesSpinner.currentCurrencyName + "/" + quoteCurrenciesSpinner.currentCurrencyName;  
			
			// The threshold is parsed from the field itself, not taken from currentValue. The
			// pair's inverted flag and the current time are recorded when the alarm is built.
			alarm = new Alarm(-1, currencyPair.getId(), currentAlarmRateTypePosition, currentAlarmComparisonTypePosition, 
										Float.valueOf(alarmValueView.getText().toString()), true, currencyPair.isInverted(), currencyPairName, currentRingtone, new Date().getTime());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	
		return alarm;
	}
	
	private void close() {
		// Returns to the previous screen through the activity's back handling.
		getActivity().onBackPressed();
	}
	
}
