/*
 * Shows the app settings from the settings XML and fills the default currency list with the names
 * of the currencies in the database. The names become the list entries, and their lower-cased
 * forms become the stored values.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.preference.DynamicSummaryListPreference;

public class SettingsFragment extends PreferenceFragment {

	//**********************************************************************************************
	// Components
	//**********************************************************************************************

	private static final String LOG = "SettingsFragment";
	
	/**
	 * Taken from the activity in onCreate and used to reach the database.
	 */
	private Context context;
	
	//**********************************************************************************************
	// Overrides
	//**********************************************************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		
		// The preferences must be added before setListsPreferences calls findPreference, or the
		// default currency preference would not be found.
		addPreferencesFromResource(R.xml.settings);
		
		setListsPreferences();
	}
	
	//**********************************************************************************************
	// Load lists preferences
	//**********************************************************************************************

	private void setListsPreferences() {
		// The cast requires the settings XML to declare this key as a
		// DynamicSummaryListPreference.
		DynamicSummaryListPreference defaultCurrencyPref = 
				(DynamicSummaryListPreference) findPreference(getString(R.string.default_currency_key));
		
		setCurrenciesPreferenceData(defaultCurrencyPref);
	}
	
	private void setCurrenciesPreferenceData(DynamicSummaryListPreference listPreference) {
		DatabaseManager database = DatabaseManager.getInstance(context);
		
		List<Currency> currencies = database.getAllCurrencies();
		
		List<String> entries = new ArrayList<String>();
		List<String> entryValues = new ArrayList<String>();

		for (Currency currency : currencies) {
			String name = currency.getName();
			
			// Null names are skipped and only the first of any repeated name is kept, so entries
			// and values stay in step by index; for example, names EUR, EUR and USD give entries
			// [EUR, USD] and values [eur, usd], lower-cased with the device locale.
			if (name != null && !entries.contains(name)) {
				entries.add(name);

				// Entry values should be lower case
				entryValues.add(name.toLowerCase(Locale.getDefault()));
			}
		}

		// Both lists are built in the same loop, so the two arrays always have equal length.
		CharSequence[] entriesArray = entries.toArray(new CharSequence[entries.size()]);
		CharSequence[] entryValuesArray = entryValues.toArray(new CharSequence[entryValues.size()]);
		
		listPreference.setEntries(entriesArray);
		listPreference.setEntryValues(entryValuesArray);
	}
}
