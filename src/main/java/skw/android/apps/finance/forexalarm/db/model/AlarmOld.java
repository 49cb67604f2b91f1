/*
 * Holds the same alarm fields as Alarm except that websiteName takes the place of ringtoneName and
 * there is no inverted flag. Defaults come from the field initializers, so the no-argument
 * constructor has an empty body. The nested code classes repeat Alarm's values and labels, so an
 * int code means the same thing under either class.
 */
package skw.android.apps.finance.forexalarm.db.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import skw.android.apps.finance.forexalarm.R;

public class AlarmOld {
	
	// Logcat tag
	private static final String LOG = "AlarmOld";
	
    // property names
	private int id                   	= 0;
	/**
	 * Named idCurrencyPair here where Alarm uses currencyPairId; both classes expose it through
	 * getIdCurrencyPair and setIdCurrencyPair.
	 */
	private int idCurrencyPair       	= 0;
	private int alarmRateType        	= 0;
	private int alarmComparisonType  	= 0;
	private float value              	= 0.0f;
	private boolean isUsed           	= false;
	private String currencyPairName 	= "";
	/**
	 * Stands where Alarm keeps ringtoneName; it starts as an empty string rather than null.
	 */
	private String websiteName         	= "";
	private long createDateTime         = 0L;
    
	/**
	 * Relies entirely on the field initializers: ids, codes, value and time are 0, isUsed is false
	 * and both strings are empty.
	 */
	public AlarmOld() { }
	
	/**
	 * Leaves id at its initializer value 0, for an alarm without a row id yet.
	 */
	public AlarmOld(int idCurrencyPair, int alarmRateType, int alarmComparisonType, 
			float value, boolean isUsed, String currencyPairName, String websiteName, long createDateTime) {
		this.idCurrencyPair = idCurrencyPair;
		this.alarmRateType = alarmRateType;
		this.alarmComparisonType = alarmComparisonType;
		this.value = value;
		this.isUsed = isUsed;
		this.currencyPairName = currencyPairName;
		this.websiteName = websiteName;
		this.createDateTime = createDateTime;
	}

	public AlarmOld(int id, int idCurrencyPair, int alarmRateType, int alarmComparisonType, 
			float value, boolean isUsed, String currencyPairName, String websiteName, long createDateTime) {
		this.id = id;
		this.idCurrencyPair = idCurrencyPair;
		this.alarmRateType = alarmRateType;
		this.alarmComparisonType = alarmComparisonType;
		this.value = value;
		this.isUsed = isUsed;
		this.currencyPairName = currencyPairName;
		this.websiteName = websiteName;
		this.createDateTime = createDateTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdCurrencyPair() {
		return idCurrencyPair;
	}

	public void setIdCurrencyPair(int idCurrencyPair) {
		this.idCurrencyPair = idCurrencyPair;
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
	
	public String getCurrencyPairName() {
		return currencyPairName;
	}

	public void setCurrencyPairName(String currencyPairName) {
		this.currencyPairName = currencyPairName;
	}
	
	public String getWebsiteName() {
		return websiteName;
	}

	public void setWebsiteName(String websiteName) {
		this.websiteName = websiteName;
	}
	
	public long getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(long createDateTime) {
		this.createDateTime = createDateTime;
	}

	/**
	 * Same numbers as Alarm.AlarmRateType, so a rate type stored through one class reads back the
	 * same through the other.
	 */
	public static class AlarmRateType {
		public static final int AVERAGE = 0;
		public static final int BUY = 1;
		public static final int SELL = 2;
		
		/**
		 * List index equals the constant: entry 0 is the average label for AVERAGE, 1 buying for
		 * BUY, 2 selling for SELL.
		 */
		public static List<String> getAll(Context context) {			
			List<String> allRateTypes = new ArrayList<String>();
			allRateTypes.add(context.getString(R.string.average_rate));
			allRateTypes.add(context.getString(R.string.buying_rate));
			allRateTypes.add(context.getString(R.string.selling_rate));
			
			return allRateTypes;
		}
	}
	
	/**
	 * MORE 0 and LESS 1 match Alarm.AlarmComparisonType exactly.
	 */
	public static class AlarmComparisonType {
		public static final int MORE = 0;
		public static final int LESS = 1;
		
		/**
		 * Entry 0 is the more-than label and entry 1 the less-than label, matching the codes
		 * above.
		 */
		public static List<String> getAll(Context context) {			
			List<String> allComparisonTypes = new ArrayList<String>();
			allComparisonTypes.add(context.getString(R.string.more_than));
			allComparisonTypes.add(context.getString(R.string.less_than));
			
			return allComparisonTypes;
		}
	}
}
