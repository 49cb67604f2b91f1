package skw.android.apps.finance.forexalarm.db.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import skw.android.apps.finance.forexalarm.contentprovider.ForexAlarmContentProvider;
import skw.android.apps.finance.forexalarm.db.helper.DatabaseHelper;
import skw.android.apps.finance.forexalarm.db.model.Currency;

/**
 * Reads and updates currency rows through the content provider. This class never inserts or
 * deletes them.
 */
public class CurrencyDataSource
{
	public static final int FAVOURITES = 1;
	
	// Log cat tag.
	private static final String LOG = "CurrencyDataSource";
	
	// Application context used to reach the content provider.
	private Context context;
	
	/*
	 * Convert the values of the columns from a given currency record stored in cursor and inject them into a new currency object.
	 * 
	 * @param cursor, the cursor with table's records.
	 * @return Currency, new currency object with values.
	 */
	private static Currency getPartDataFromCursor(Cursor cursor)
	{
		Currency currency = new Currency();
		// The cursor must project all seven columns read here, because getColumnIndex returns -1
		// for any column it lacks.
		currency.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		currency.setName(cursor.getString(cursor.getColumnIndex("name")));
		currency.setUsed(cursor.getInt(cursor.getColumnIndex("isUsed")) != 0);
		currency.setWidget(cursor.getInt(cursor.getColumnIndex("isWidget")) != 0);
		currency.setUpdating(cursor.getInt(cursor.getColumnIndex("isUpdating")) != 0);
		currency.setInverted(cursor.getInt(cursor.getColumnIndex("isInverted")) != 0);
		currency.setUpdateDateTime(cursor.getLong(cursor.getColumnIndex("updateDateTime")));
    	
    	return currency;
	}
	
	/*
	 * Convert the values of the columns that make up all the data from a given currency record stored in cursor and inject them into a new currency object.
	 * 
	 * @param cursor, the cursor with table's records.
	 * @return Currency, new currency object with values.
	 */
	private static Currency getAllDataFromCursor(Cursor cursor)
	{
		// Currency rows have no extra columns, so the full read is the same as the partial one.
		Currency currency = getPartDataFromCursor(cursor);
    	
    	return currency;
	}
	
	/**
	 * Create the data source for the given context.
	 */
	public CurrencyDataSource(Context context)
	    {
			this.context = context;
	    }
	
	/**
	 * Get the first currency matching the selection.
	 */
	public Currency getCurrency(String selection, String[] selectionArgs)
	{
		String[] columns =  new String[] { "_id",
										   "name",
										   "isUsed",
										   "isWidget",
										   "isUpdating",
										   "isInverted",
										   "updateDateTime" };
		
		Cursor cursor = context.getContentResolver().query(ForexAlarmContentProvider.CONTENT_URI_CURRENCY, columns, selection, selectionArgs, null);
		Currency currency = null;
		// Only the first matching row is read, and with no match the result is null.
		if(cursor.moveToFirst())
		{
			currency = getAllDataFromCursor(cursor);
		}
		cursor.close();
		
		return currency;
	}
	
	/**
	 * Get all currencies matching the selection.
	 */
	public List<Currency> getCurrencies(String selection, String[] selectionArgs, String sortOrder)
    {
		String[] columns =  new String[] { "_id",
				   "name",
				   "isUsed",
				   "isWidget",
				   "isUpdating",
				   "isInverted",
				   "updateDateTime" };
		
		Cursor cursor = context.getContentResolver().query(ForexAlarmContentProvider.CONTENT_URI_CURRENCY, columns, selection, selectionArgs, sortOrder);
       	List<Currency> currenciesList = new ArrayList<Currency>();
       	
        // An empty result gives an empty list, never null.
        while(cursor.moveToNext())
       	{
       		Currency currencyInfo = getPartDataFromCursor(cursor);
       		currenciesList.add(currencyInfo);
       	}
        cursor.close();
        
       	return currenciesList;
    }
	
	/**
	* Update given currency info.
	*/
	public boolean updateCurrency(int id, Currency currency)
	{
		ContentValues values = new ContentValues();
	    // Only the flags and update time are written, and the name column is left unchanged. Flags
	    // go in as Boolean values and are read back as true when non-zero.
	    values.put("isUsed", currency.isUsed());
	    values.put("isWidget", currency.isWidget());
	    values.put("isUpdating", currency.isUpdating());
	    values.put("isInverted", currency.isInverted());
	    values.put("updateDateTime", currency.getUpdateDateTime());
	    
	    long result = context.getContentResolver().update(ForexAlarmContentProvider.CONTENT_URI_CURRENCY, values, DatabaseHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
	    
	    return result != 0;
	}
}
