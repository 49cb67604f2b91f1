package skw.android.apps.finance.forexalarm.db.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import skw.android.apps.finance.forexalarm.contentprovider.ForexAlarmContentProvider;
import skw.android.apps.finance.forexalarm.db.helper.DatabaseHelper;
import skw.android.apps.finance.forexalarm.db.model.Alarm;

/**
 * Reads and writes alarm rows through the content provider rather than the database directly.
 * Flags are stored as 1 or 0 and read back as true for any non-zero value.
 */
public class AlarmDataSource
{
	// Log cat tag.
	private static final String LOG = "AlarmDataSource";
	
	// Application context used to reach the content provider.
	private Context context;
	
	/*
	 * Convert the values of the columns that make up partial data from a given alarm record stored in cursor and inject them into a new alarm object.
	 * 
	 * @param cursor, the cursor with table's records.
	 * @return Alarm, new alarm object with values.
	 */
	private static Alarm getPartDataFromCursor(Cursor cursor)
	{
		// The cursor must project every column read here, because getColumnIndex returns -1 for a
		// column that is not in the projection.
		Alarm alarm = new Alarm();
    	alarm.setId(cursor.getInt(cursor.getColumnIndex("_id")));
    	alarm.setIdCurrencyPair(cursor.getInt(cursor.getColumnIndex("currencyPairId")));
    	alarm.setAlarmRateType(cursor.getInt(cursor.getColumnIndex("alarmRateType")));
    	alarm.setAlarmComparisonType(cursor.getInt(cursor.getColumnIndex("alarmComparisonType")));
    	alarm.setValue(cursor.getFloat(cursor.getColumnIndex("value")));
    	alarm.setCurrencyPairName(cursor.getString(cursor.getColumnIndex("currencyPairName")));
    	alarm.setRingtoneName(cursor.getString(cursor.getColumnIndex("ringtoneName")));
    	
    	return alarm;
	}
	
	/*
	 * Convert the values of the columns that make up all the data from a given alarm record stored in cursor and inject them into a new alarm object.
	 * 
	 * @param cursor, the cursor with table's records.
	 * @return Alarm, new alarm object with values.
	 */
	private static Alarm getAllDataFromCursor(Cursor cursor)
	{
		// Also needs isUsed, isInverted and createDateTime in the projection, as getAlarm and
		// getAlarms give.
		Alarm alarm = getPartDataFromCursor(cursor);
		alarm.setUsed(cursor.getInt(cursor.getColumnIndex("isUsed")) != 0);
		alarm.setInverted(cursor.getInt(cursor.getColumnIndex("isInverted")) != 0);
    	alarm.setCreateDateTime(cursor.getLong(cursor.getColumnIndex("createDateTime")));
    	
    	return alarm;
	}
	
	/**
	 * Create the data source for the given context.
	 */
	public AlarmDataSource(Context context)
	    {
			this.context = context;
	    }
	
	/**
	 * Insert a new alarm, stamped with the current time.
	 */
	public boolean createAlarm(Alarm alarm)
	{
		ContentValues values = new ContentValues();
		    	
		values.put("currencyPairId", alarm.getIdCurrencyPair());
		values.put("alarmRateType", alarm.getAlarmRateType());
		values.put("alarmComparisonType", alarm.getAlarmComparisonType());
		values.put("value", alarm.getValue());
		values.put("isUsed", alarm.isUsed() ? 1 : 0);
		values.put("isInverted", alarm.isInverted() ? 1 : 0);
		values.put("currencyPairName", alarm.getCurrencyPairName());
		values.put("ringtoneName", alarm.getRingtoneName());
		// Creation time is in milliseconds since the epoch and is taken at insert time, not from
		// the alarm object.
		values.put("createDateTime", (new Date()).getTime());
		    	
		Uri uri = context.getContentResolver().insert(ForexAlarmContentProvider.CONTENT_URI_ALARM, values);
		// The returned URI ends in the new row id, and a last segment of "-1" is taken as a failed
		// insert.
		return !"-1".equals(uri.getLastPathSegment());
	}
	
	/**
	 * Get the first alarm matching the selection.
	 */
	public Alarm getAlarm(String selection, String[] selectionArgs, String sortOrder)
	{
		String[] columns =  new String[] { "_id",
										   "currencyPairId",
										   "alarmRateType",
										   "alarmComparisonType",
										   "value",
										   "isUsed",
										   "isInverted",
										   "currencyPairName",
										   "ringtoneName",
										   "createDateTime" };
		
		Cursor cursor = context.getContentResolver().query(ForexAlarmContentProvider.CONTENT_URI_ALARM, columns, selection, selectionArgs, sortOrder);
		Alarm alarm = null;
		// Only the first matching row is read, and with no match the result is null.
		if(cursor.moveToFirst())
		{
			alarm = getAllDataFromCursor(cursor);
		}
		cursor.close();
		
		return alarm;
	}
	
	/**
	 * Get all alarms matching the selection.
	 */
	public List<Alarm> getAlarms(String selection, String[] selectionArgs, String sortOrder)
    {
		String[] columns =  new String[] { "_id",
				   "currencyPairId",
				   "alarmRateType",
				   "alarmComparisonType",
				   "value",
				   "isUsed",
				   "isInverted",
				   "currencyPairName",
				   "ringtoneName",
				   "createDateTime" };
		
		Cursor cursor = context.getContentResolver().query(ForexAlarmContentProvider.CONTENT_URI_ALARM, columns, selection, selectionArgs, sortOrder);
       	List<Alarm> alarmsList = new ArrayList<Alarm>();
       	
        // The cursor starts before the first row, so every row is read. An empty result gives an
        // empty list, never null.
        while(cursor.moveToNext())
       	{
       		Alarm alarm = getAllDataFromCursor(cursor);
       		alarmsList.add(alarm);
       	}
        cursor.close();
        
       	return alarmsList;
    }
	
	/**
	* Update given alarm.
	*/
	public boolean updateAlarm(int id, Alarm alarm)
	{
		ContentValues values = new ContentValues();
	    values.put("currencyPairId", alarm.getIdCurrencyPair());
	    values.put("alarmRateType", alarm.getAlarmRateType());
	    values.put("alarmComparisonType", alarm.getAlarmComparisonType());
	    values.put("value", alarm.getValue());
	    values.put("isUsed", alarm.isUsed() ? 1 : 0);
	    values.put("isInverted", alarm.isInverted() ? 1 : 0);
	    values.put("currencyPairName", alarm.getCurrencyPairName());
		values.put("ringtoneName", alarm.getRingtoneName());
	    // Writes back the stamp the alarm already carries, so an alarm read with getAlarm keeps
	    // its creation time.
	    values.put("createDateTime", alarm.getCreateDateTime());
	    
	    long result = context.getContentResolver().update(ForexAlarmContentProvider.CONTENT_URI_ALARM, values, DatabaseHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
	    
	    // True when a row with that id was changed.
	    return result != 0;
	}
	
	/**
	* Remove the selected alarm.
	*/
    public boolean removeAlarm(int id)
    {
    	long result = context.getContentResolver().delete(ForexAlarmContentProvider.CONTENT_URI_ALARM, DatabaseHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    	
    	return result != 0;
    }
}
