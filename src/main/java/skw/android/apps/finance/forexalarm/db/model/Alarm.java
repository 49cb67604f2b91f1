/*
 * Holds one alarm's values in memory, field for field, under the column names DatabaseHelper
 * writes to the Alarm table. During migration DatabaseHelper builds an Alarm from each old alarm
 * row with the constructor that takes no id, then reads it back through the getters to fill the
 * ContentValues it inserts. The nested classes give the int codes for rate type and comparison
 * type, and their getAll methods return localized labels in the same order as those codes.
 */
package skw.android.apps.finance.forexalarm.db.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import skw.android.apps.finance.forexalarm.R;

public class Alarm {
	
	// Logcat tag
	private static final String LOG = "Alarm";
	
    // property names
	private int id;
	/**
	 * _id of a CurrencyPair row; migration leaves it 0 when no pair matches the base and quote
	 * currencies taken from currencyPairName.
	 */
	private int currencyPairId;
	private int alarmRateType;
	/**
	 * One of the AlarmComparisonType codes; DatabaseHelper picks the more-than ringtone when this
	 * equals MORE and the less-than ringtone for any other value.
	 */
	private int alarmComparisonType;
	private float value;
	private boolean isUsed;
	private boolean isInverted;
	/**
	 * Text of the form base "/" quote, which migration splits at the first "/"; for example
	 * "EUR/USD" gives base "EUR" and quote "USD".
	 */
	private String currencyPairName;
	private String ringtoneName;
	private long createDateTime;
    
	/**
	 * Starts every field at zero, false or an empty string, so the getters return non-null strings
	 * until a setter stores something else.
	 */
	public Alarm() { 
		id = 0;
		currencyPairId = 0;
	    alarmRateType = 0;
	    alarmComparisonType = 0;
		value = 0;
		isUsed = false;
		isInverted = false;
		currencyPairName = "";
		ringtoneName = "";
		createDateTime = 0;
	}
	
	/**
	 * Leaves id at its default 0, for an alarm that has not been given a row id; migration uses
	 * this form before inserting.
	 */
	public Alarm(int currencyPairId, int alarmRateType, int alarmComparisonType, 
			float value, boolean isUsed, boolean isInverted, String currencyPairName, 
			String ringtoneName, long createDateTime) {
		this.currencyPairId = currencyPairId;
		this.alarmRateType = alarmRateType;
		this.alarmComparisonType = alarmComparisonType;
		this.value = value;
		this.isUsed = isUsed;
		this.isInverted = isInverted;
		this.currencyPairName = currencyPairName;
		this.ringtoneName = ringtoneName;
		this.createDateTime = createDateTime;
	}

	public Alarm(int id, int currencyPairId, int alarmRateType, int alarmComparisonType, 
			float value, boolean isUsed, boolean isInverted, String currencyPairName, 
			String ringtoneName, long createDateTime) {
		this.id = id;
		this.currencyPairId = currencyPairId;
		this.alarmRateType = alarmRateType;
		this.alarmComparisonType = alarmComparisonType;
		this.value = value;
		this.isUsed = isUsed;
		this.isInverted = isInverted;
		this.currencyPairName = currencyPairName;
		this.ringtoneName = ringtoneName;
		this.createDateTime = createDateTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Getter and setter are named idCurrencyPair although the field is currencyPairId; migration
	 * reads this one into the currencyPairId column.
	 */
	public int getIdCurrencyPair() {
		return currencyPairId;
	}

	public void setIdCurrencyPair(int currencyPairId) {
		this.currencyPairId = currencyPairId;
	}

	public int getAlarmRateType() {
		return alarmRateType;
	}

	public void setAlarmRateType(int alarmRateType) {
		this.alarmRateType = alarmRateType;
	}

	public int getAlarmComparisonType() {
		return alarmComparisonType;
	}

	public void setAlarmComparisonType(int alarmComparisonType) {
		this.alarmComparisonType = alarmComparisonType;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public boolean isUsed() {
		return isUsed;
	}

	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	public boolean isInverted() {
		return isInverted;
	}

	public void setInverted(boolean isInverted) {
		this.isInverted = isInverted;
	}
	
	public String getCurrencyPairName() {
		return currencyPairName;
	}

	public void setCurrencyPairName(String currencyPairName) {
		this.currencyPairName = currencyPairName;
	}
	
	public String getRingtoneName() {
		return ringtoneName;
	}

	public void setRingtoneName(String ringtoneName) {
		this.ringtoneName = ringtoneName;
	}
	
	public long getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(long createDateTime) {
		this.createDateTime = createDateTime;
	}

	public static class AlarmRateType {
		public static final int AVERAGE = 0;
		public static final int BUY = 1;
		public static final int SELL = 2;
		
		/**
		 * The list index equals the constant, so AVERAGE 0, BUY 1 and SELL 2 map to entries 0, 1
		 * and 2; a new type must be added to both in the same order.
		 */
		public static List<String> getAll(Context context) {			
			List<String> allRateTypes = new ArrayList<String>();
			allRateTypes.add(context.getString(R.string.average_rate));
			allRateTypes.add(context.getString(R.string.buying_rate));
			allRateTypes.add(context.getString(R.string.selling_rate));
			
			return allRateTypes;
		}
	}
	
	public static class AlarmComparisonType {
		public static final int MORE = 0;
		public static final int LESS = 1;
		
		/**
		 * MORE 0 maps to entry 0 and LESS 1 to entry 1, so a selected list position can be stored
		 * directly as the comparison code.
		 */
		public static List<String> getAll(Context context) {			
			List<String> allComparisonTypes = new ArrayList<String>();
			allComparisonTypes.add(context.getString(R.string.more_than));
			allComparisonTypes.add(context.getString(R.string.less_than));
			
			return allComparisonTypes;
		}
	}
}
