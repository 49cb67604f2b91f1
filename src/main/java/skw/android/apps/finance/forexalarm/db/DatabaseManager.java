/*
 * Gives the app one entry point for reading and changing alarms, currencies and currency pairs:
 * each method builds a where clause with "?" placeholders, its arguments and an order, then passes
 * them to the matching data source. Most single-row changes read the row by id, change one field
 * on the model and write it back with the data source's update by id, returning false when no row
 * is found. saveCurrencyPairs merges newly fetched rates with stored rows for both directions of
 * each pair through createNewCurrencyPairFromOld, then writes them all in one batch.
 */
package skw.android.apps.finance.forexalarm.db;

import android.content.Context;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import skw.android.apps.finance.forexalarm.db.datasource.AlarmDataSource;
import skw.android.apps.finance.forexalarm.db.datasource.CurrencyDataSource;
import skw.android.apps.finance.forexalarm.db.datasource.CurrencyPairDataSource;
import skw.android.apps.finance.forexalarm.db.helper.DatabaseHelper;
import skw.android.apps.finance.forexalarm.db.model.Alarm;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;

public class DatabaseManager {
	
	private static final String LOG = DatabaseManager.class.getSimpleName();
	/**
	 * Filled by the first getInstance call and returned by every later one.
	 */
	private static DatabaseManager instance = null;
	
	// Data Sources
	private AlarmDataSource alarmDataSource;
	private CurrencyPairDataSource currencyPairDataSource;
	private CurrencyDataSource currencyDataSource;
	
	/**
	 * The context matters only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}
	
	/**
	 * All three data sources receive the same context.
	 */
	public DatabaseManager(Context context) {
		this.alarmDataSource = new AlarmDataSource(context);
		this.currencyPairDataSource = new CurrencyPairDataSource(context);
		this.currencyDataSource = new CurrencyDataSource(context);
	}
	
	public Alarm getAlarmById(int id) {
		// The id is bound as a string argument rather than built into the clause.
		String where = BaseColumns._ID + " = ?";
		
		String[] whereArgs = new String[] {String.valueOf(id)};
		
		return this.alarmDataSource.getAlarm(where, whereArgs, null);
	}
	
	public Alarm getLastAlarm() {
		// Passes no filter and orders by creation time ascending; AlarmDataSource.getAlarm decides
		// which row of that order is returned.
		String orderBy = DatabaseHelper.COLUMN_CREATE_DATE_TIME;
		
		return this.alarmDataSource.getAlarm(null, null, orderBy);
	}
	
	public List<Alarm> getUsedAlarms() {
		String where = DatabaseHelper.COLUMN_IS_USED + " = ?";
		// The TRUE flag is bound as its string form to match the stored column value; the newest
		// alarms come first.
		String[] whereArgs = new String[] {String.valueOf(DatabaseHelper.TRUE)};
		String orderBy = DatabaseHelper.COLUMN_CREATE_DATE_TIME + " DESC";
		
		return this.alarmDataSource.getAlarms(where, whereArgs, orderBy);
	}
	
	public List<Alarm> getAllAlarms() {
		String orderBy = DatabaseHelper.COLUMN_CREATE_DATE_TIME + " DESC";
		
		return this.alarmDataSource.getAlarms(null, null, orderBy);
	}
	
	public boolean saveAlarm(Alarm alarm) {
		// A positive id means the alarm already has a row and is updated. An id of 0 or less
		// creates a new row.
		if (alarm.getId() > 0) {
			return this.alarmDataSource.updateAlarm(alarm.getId(), alarm);
		} else {
			return this.alarmDataSource.createAlarm(alarm);
		}
	}
	
	/**
	 * Flips the stored used flag and returns the update result; an id with no row returns false
	 * without writing.
	 */
	public boolean changeAlarmUsed(int id) {
		boolean isAlarmUsed = false;
		
		Alarm alarm = getAlarmById(id);
		
		if (alarm != null) {
			// Change the used boolean:
			alarm.setUsed(!alarm.isUsed());
			
			// Save the alarm:
			isAlarmUsed = this.alarmDataSource.updateAlarm(id, alarm);
		}
		
		return isAlarmUsed;
	}
	
	/**
	 * Unlike changeAlarmUsed, this always leaves the flag false, so calling it twice gives the
	 * same row.
	 */
	public boolean setAlarmUnused(int id) {
		boolean isAlarmUnused = false;
		
		Alarm alarm = getAlarmById(id);
		
		if (alarm != null) {
			// Change the used boolean:
			alarm.setUsed(false);
			
			// Save the alarm:
			isAlarmUnused = this.alarmDataSource.updateAlarm(id, alarm);
		}
		
		return isAlarmUnused;
	}
	
	public boolean removeAlarm(int id) {
		return this.alarmDataSource.removeAlarm(id);
	}

	public Currency getCurrencyById(int id) {
		String where = BaseColumns._ID + " = ?";
		
		String[] whereArgs = new String[] {String.valueOf(id)};
		
		return this.currencyDataSource.getCurrency(where, whereArgs);
	}
	
	public Currency getCurrencyByName(String currency) {
		String where = DatabaseHelper.COLUMN_NAME + " = ?";

		String[] whereArgs = new String[] {currency};
	
		return this.currencyDataSource.getCurrency(where, whereArgs);
	}
	
	public Currency getUsedCurrencyByName(String currency) {
		// Matches only when the name matches and the currency is also marked used.
		String where = DatabaseHelper.COLUMN_NAME + " = ? and " + DatabaseHelper.COLUMN_IS_USED + " = ?";

		String[] whereArgs = new String[] {currency, String.valueOf(DatabaseHelper.TRUE)};
	
		return this.currencyDataSource.getCurrency(where, whereArgs);
	}
	
	public List<Currency> getCurrenciesByName(String currency) {	
		String where = DatabaseHelper.COLUMN_NAME + " = ?";
		
		String[] whereArgs = new String[] {currency};
		
		String orderBy = DatabaseHelper.COLUMN_CURRENCY;
		
		return this.currencyDataSource.getCurrencies(where, whereArgs, orderBy);
	}
	
	public List<Currency> getUsedCurrencies() {
		String where = DatabaseHelper.COLUMN_IS_USED + " = ?";
		
		String[] whereArgs = new String[] {String.valueOf(DatabaseHelper.TRUE)};
		
		String orderBy = DatabaseHelper.COLUMN_NAME;
		
		return this.currencyDataSource.getCurrencies(where, whereArgs, orderBy);
	}
	
	public List<Currency> getNotUsedCurrencies() {
		String where = DatabaseHelper.COLUMN_IS_USED + " = ?";
		
		String[] whereArgs = new String[] {String.valueOf(DatabaseHelper.FALSE)};
		
		String orderBy = DatabaseHelper.COLUMN_NAME;
		
		return this.currencyDataSource.getCurrencies(where, whereArgs, orderBy);
	}
	
	public List<Currency> getUsedOrWidgetCurrencies() {
		// A currency is returned if either flag is set, so one that is both used and shown in the
		// widget still appears once.
		String where = DatabaseHelper.COLUMN_IS_USED + " = ? or " + DatabaseHelper.COLUMN_IS_WIDGET + " = ?";
		
		String[] whereArgs = new String[] {String.valueOf(DatabaseHelper.TRUE), String.valueOf(DatabaseHelper.TRUE)};
		
		String orderBy = DatabaseHelper.COLUMN_NAME;
		
		return this.currencyDataSource.getCurrencies(where, whereArgs, orderBy);
	}
	
	public List<Currency> getAllCurrencies() {
		// The favourites row and any below it are left out.
		String where = BaseColumns._ID + " > ?";
		
		String[] whereArgs = new String[] {String.valueOf(CurrencyDataSource.FAVOURITES)};
		
		String orderBy = DatabaseHelper.COLUMN_NAME;
		
		return this.currencyDataSource.getCurrencies(where, whereArgs, orderBy);
	}
	
	/**
	 * Sets used to true whatever its current value; clearCurrencyUsed below is the counterpart
	 * that sets it to false.
	 */
	public boolean setCurrencyUsed(int id) {
		boolean isCurrencyUsed = false;
		
		Currency currency = getCurrencyById(id);
		
		if (currency != null) {
			// Set currency used:
			currency.setUsed(true);
			
			// Save the currency:
			isCurrencyUsed = this.currencyDataSource.updateCurrency(id, currency);
		}
		
		return isCurrencyUsed;
	}
	
	public boolean clearCurrencyUsed(int id) {
		boolean isCurrencyUsed = false;
		
		Currency currency = getCurrencyById(id);
		
		if (currency != null) {
			// Change the used boolean:
			currency.setUsed(false);
			
			// Save the currency:
			isCurrencyUsed = this.currencyDataSource.updateCurrency(id, currency);
		}
		
		return isCurrencyUsed;
	}
	
	public boolean changeCurrencyIsWidget(int id, boolean isWidget) {
		boolean isWidgetChanged = false;
		
		Currency currency = getCurrencyById(id);
		
		if (currency != null) {
			currency.setWidget(isWidget);
			
			// Save the currency:
			isWidgetChanged = this.currencyDataSource.updateCurrency(id, currency);
		}
		
		return isWidgetChanged;
	}
	
	/**
	 * Flips the stored inverted flag, so two calls restore the original state.
	 */
	public boolean invertCurrencyRates(int id) {
		boolean result = false;
		
		Currency currency = getCurrencyById(id);
		
		if (currency != null) {
			currency.setInverted(!currency.isInverted());
			
			// Save the currency:
			result = this.currencyDataSource.updateCurrency(id, currency);
		}
		
		return result;
	}
	
	public boolean invertCurrencyPairRates(int id) {
		boolean result = false;
		
		CurrencyPair currencyPair = getCurrencyPairById(id);
		
		if (currencyPair != null) {
			currencyPair.setInverted(!currencyPair.isInverted());
			
			// Save the currency pair:
			result = this.currencyPairDataSource.updateCurrencyPair(id, currencyPair);
		}
		
		return result;
	}
	
	/**
	 * Writes the caller's model to the given id as is, without reading the stored row first.
	 */
	public boolean changeCurrency(int id, Currency currency) {
		return this.currencyDataSource.updateCurrency(id, currency);	
	}
	
	public boolean changeCurrencyIsUpdating(int id, boolean isUpdating) {
		boolean isIsUpdatingChanged = false;
		
		Currency currency = getCurrencyById(id);
		
		if (currency == null) {
			isIsUpdatingChanged = false;
		} else {
			currency.setUpdating(isUpdating);
			
			// Save the currency:
			isIsUpdatingChanged = this.currencyDataSource.updateCurrency(id, currency);
		}
		
		return isIsUpdatingChanged;
	}
	
	public CurrencyPair getCurrencyPairById(int id) {
		String where = BaseColumns._ID + " = ?";
		
		String[] whereArgs = new String[] {String.valueOf(id)};
		
		return this.currencyPairDataSource.getCurrencyPair(where, whereArgs);
	}
	
	public CurrencyPair getCurrencyPairByCurrencies(String baseCurrency, String quoteCurrency) {
		String where = DatabaseHelper.COLUMN_BASE_CURRENCY + " = ? and "
						+ DatabaseHelper.COLUMN_QUOTE_CURRENCY + " = ?";
		
		String[] whereArgs = new String[] {baseCurrency, quoteCurrency};
		
		CurrencyPair currencyPair = this.currencyPairDataSource.getCurrencyPair(where, whereArgs);
		// Resets inverted only on the returned model; nothing is written back here.
		// getCurrencyPairByBaseAndQuoteCurrency returns the same row with its stored flag.
		currencyPair.setInverted(false);
		
		return currencyPair;
	}
	
	public List<CurrencyPair> getCurrencyPairsByBaseCurrency(String currencyName) {
		// Matches the name on either side, so "EUR" returns both EUR/USD and USD/EUR rows, ordered
		// by quote currency.
		String where = DatabaseHelper.COLUMN_BASE_CURRENCY + " = ? or "
				+ DatabaseHelper.COLUMN_QUOTE_CURRENCY + " = ?";
		
		String[] whereArgs = new String[] {currencyName, currencyName};
		
		String orderBy = DatabaseHelper.COLUMN_QUOTE_CURRENCY;
		
		return this.currencyPairDataSource.getCurrencyPairs(where, whereArgs, orderBy);
	}
	
	public CurrencyPair getCurrencyPairByBaseAndQuoteCurrency(String baseCurrency, String quoteCurrency) {
		String where = DatabaseHelper.COLUMN_BASE_CURRENCY + " = ? and "
				+ DatabaseHelper.COLUMN_QUOTE_CURRENCY + " = ?";
		
		String[] whereArgs = new String[] {baseCurrency, quoteCurrency};
		
		return this.currencyPairDataSource.getCurrencyPair(where, whereArgs);
	}
	
	public List<CurrencyPair> getAllCurrencyPairs() {
		String orderBy = DatabaseHelper.COLUMN_BASE_CURRENCY + ", " +
						 DatabaseHelper.COLUMN_QUOTE_CURRENCY;
		
		return this.currencyPairDataSource.getCurrencyPairs(null, null, orderBy);
	}
	
	/**
	 * invertRates is applied only when the pair is becoming a favourite, so removing a favourite
	 * keeps its inversion. The return value is the new favourite state, not whether the update
	 * succeeded: a non-favourite pair with invertRates true is stored inverted and favourite, and
	 * true is returned.
	 */
	public boolean toggleCurrencyPairFavourite(int id, boolean invertRates) {
		boolean result = false;
		
		CurrencyPair currencyPair = getCurrencyPairById(id);
		
		if (currencyPair != null) {
			if (!currencyPair.isFavourite()) {
				// Adjust the rates to the user currency:
				currencyPair.setInverted(invertRates);
			}
			currencyPair.setFavourite(!currencyPair.isFavourite());
			
			// Save the currencyPair:
			this.currencyPairDataSource.updateCurrencyPair(id, currencyPair);
			
			// Return the favourite boolean:
			result = currencyPair.isFavourite();
		}
		
		return result;
	}
	
	/**
	 * Each incoming pair yields two merged rows: one from the stored base/quote row and one from
	 * the stored quote/base row, each keeping its own id and favourite flag. The merge reads from
	 * those stored rows, so both directions are expected to exist.
	 */
	public void saveCurrencyPairs(List<CurrencyPair> newCurrencyPairs) throws Exception {
		List<CurrencyPair> currencyPairs = new ArrayList<CurrencyPair>();
		CurrencyPair oldCurrencyPair;
		
		for (CurrencyPair currencyPair : newCurrencyPairs) {
			oldCurrencyPair = getCurrencyPairByCurrencies(currencyPair.getBaseCurrency(), currencyPair.getQuoteCurrency());
			currencyPair.setInverted(false);
			currencyPairs.add(createNewCurrencyPairFromOld(oldCurrencyPair, currencyPair));
			
			oldCurrencyPair = getCurrencyPairByCurrencies(currencyPair.getQuoteCurrency(), currencyPair.getBaseCurrency());
			currencyPair.setInverted(true);
			currencyPairs.add(createNewCurrencyPairFromOld(oldCurrencyPair, currencyPair));
		}
		
		// All merged rows are written in one call, and any exception from the data source reaches
		// the caller.
		this.currencyPairDataSource.updateCurrencyPairs(currencyPairs);
	}
	
	private CurrencyPair createNewCurrencyPairFromOld(CurrencyPair oldCurrencyPair, CurrencyPair newCurrencyPair) {
		// The merged row keeps its identity and favourite flag from the stored row, while the
		// currency id, rates and update time come from the new data.
		CurrencyPair currencyPair = new CurrencyPair(oldCurrencyPair.getId(), newCurrencyPair.getCurrencyId(), oldCurrencyPair.isFavourite(), false,
				newCurrencyPair.getBaseCurrency(), newCurrencyPair.getQuoteCurrency(), newCurrencyPair.getBuyValue(), newCurrencyPair.getSellValue(),
				newCurrencyPair.getAverageValue(), newCurrencyPair.getPreviousAverageValue(), newCurrencyPair.getOpenValue(),
				newCurrencyPair.getHighValue(), newCurrencyPair.getLowValue(), newCurrencyPair.getChangeInValue(),
				newCurrencyPair.getChangeInPercent(), newCurrencyPair.getRelativeNumber(), newCurrencyPair.getSpread(),
				newCurrencyPair.getUpdateDateTime());
		
		// Get a boolean that will be true or false according to existing day change:
		boolean isNewDay = ConvertHelper.isNewDay(oldCurrencyPair.getUpdateDateTime());
		
		// Set the previous value:
		if (currencyPair.getAverageValue() == oldCurrencyPair.getAverageValue()) {
			currencyPair.setPreviousAverageValue(oldCurrencyPair.getPreviousAverageValue());
		} else {
			currencyPair.setPreviousAverageValue(oldCurrencyPair.getAverageValue());
		}
		
		// Just in case we got 0 as previous value, set it as the average value:
		if (currencyPair.getPreviousAverageValue() == 0) {
			currencyPair.setPreviousAverageValue(currencyPair.getAverageValue());
		}
		
		// Set the open value, high, low, change and % change:
		if (currencyPair.getOpenValue() == 0) {
			if (isNewDay || oldCurrencyPair.getOpenValue() == 0) {
				currencyPair.setOpenValue(currencyPair.getAverageValue());
			} else {
				currencyPair.setOpenValue(oldCurrencyPair.getOpenValue());
			}
		}
		if (currencyPair.getHighValue() == 0) {
			// With a stored high of 1.15 on the same day, an average of 1.12 keeps 1.15 and 1.16
			// gives 1.16. A new day or a stored 0 always takes the current average.
			if (currencyPair.getAverageValue() > oldCurrencyPair.getHighValue() || isNewDay || oldCurrencyPair.getHighValue() == 0) {
				currencyPair.setHighValue(currencyPair.getAverageValue());
			} else {
				currencyPair.setHighValue(oldCurrencyPair.getHighValue());
			}
		}
		if (currencyPair.getLowValue() == 0) {
			// Mirrors the high rule: a lower average, a new day or a stored 0 takes the current
			// average.
			if (currencyPair.getAverageValue() < oldCurrencyPair.getLowValue() || isNewDay || oldCurrencyPair.getLowValue() == 0) {
				currencyPair.setLowValue(currencyPair.getAverageValue());
			} else {
				currencyPair.setLowValue(oldCurrencyPair.getLowValue());
			}
		}
		if (currencyPair.getChangeInValue() == 0) {
			// Difference from the previous average, e.g. 1.12 - 1.10 = 0.02.
			currencyPair.setChangeInValue(currencyPair.getAverageValue() - currencyPair.getPreviousAverageValue());
		}
		if (currencyPair.getChangeInPercent() == 0) {
			// Stored as a ratio, not multiplied by 100: 0.02 / 1.10 gives about 0.018.
			currencyPair.setChangeInPercent((currencyPair.getAverageValue() - currencyPair.getPreviousAverageValue())
											/ currencyPair.getPreviousAverageValue());
		}
		return currencyPair;
	}
	
	private void updateDatabase() {
		// Hands createCurrencyPairs a newly created list, and prints the stack trace of any
		// exception instead of passing it on.
		List<CurrencyPair> newCurrencyPairs = new ArrayList<CurrencyPair>();
		
		try {
			this.currencyPairDataSource.createCurrencyPairs(newCurrencyPairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
