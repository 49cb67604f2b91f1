/*
 * Reads and writes currency pair rows through the app's content provider, turning cursor rows into
 * CurrencyPair objects and ContentValues or batch operations back into rows. Two cursor readers
 * are layered: the partial one fills ids, flags, currency names and the main rates, and the full
 * one calls it and then adds open, high, low, change, spread and update time, so each must be
 * given a cursor whose projection holds its columns. The single-row query uses the full reader
 * with the wide projection, and the list query uses the partial reader with a narrower one. Writes
 * either change the two flags of one row or apply a whole list as one batch of inserts or rate
 * updates under the provider authority.
 */
package skw.android.apps.finance.forexalarm.db.datasource;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import skw.android.apps.finance.forexalarm.contentprovider.ForexAlarmContentProvider;
import skw.android.apps.finance.forexalarm.db.helper.DatabaseHelper;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;

/**
 * Keeps only the context; each query opens and closes its own cursor, so an instance holds no row
 * state between calls.
 */
public class CurrencyPairDataSource
{
	// Log cat tag.
	private static final String LOG = "CurrencyPairDataSource";
	
	// Application context used to reach the content provider.
	private Context context;
	
	/*
	 * Convert the values of the columns that make up partial data from a given currency pair record stored in cursor and inject them into a new currencyPair object.
	 * 
	 * @param cursor, the cursor with table's records.
	 * @return CurrencyPair, new currencyPair object with values.
	 */
	private static CurrencyPair getPartDataFromCursor(Cursor cursor)
	{
		// Every column read here must be in the cursor's projection, since getColumnIndex gives -1
		// for a column that is not there.
		CurrencyPair currencyPair = new CurrencyPair();
		currencyPair.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		currencyPair.setCurrencyId(cursor.getInt(cursor.getColumnIndex("currencyId")));
		// Flags are read as integers, and any nonzero value counts as true.
		currencyPair.setFavourite(cursor.getInt(cursor.getColumnIndex("isFavourite")) != 0);
		currencyPair.setInverted(cursor.getInt(cursor.getColumnIndex("isInverted")) != 0);
		currencyPair.setBaseCurrency(cursor.getString(cursor.getColumnIndex("baseCurrency")));
		currencyPair.setQuoteCurrency(cursor.getString(cursor.getColumnIndex("quoteCurrency")));
		currencyPair.setBuyValue(cursor.getFloat(cursor.getColumnIndex("buyValue")));
		currencyPair.setSellValue(cursor.getFloat(cursor.getColumnIndex("sellValue")));
		currencyPair.setAverageValue(cursor.getFloat(cursor.getColumnIndex("averageValue")));
		currencyPair.setPreviousAverageValue(cursor.getFloat(cursor.getColumnIndex("previousAverageValue")));
		currencyPair.setChangeInPercent(cursor.getFloat(cursor.getColumnIndex("changeInPercent")));
		currencyPair.setRelativeNumber(cursor.getFloat(cursor.getColumnIndex("relativeNumber")));
        
    	return currencyPair;
	}
	
	/*
	 * Convert the values of the columns that make up all the data from a given currency pair record stored in cursor and inject them into a new currencyPair object.
	 * 
	 * @param cursor, the cursor with table's records.
	 * @return CurrencyPair, new currencyPair object with values.
	 */
	private static CurrencyPair getAllDataFromCursor(Cursor cursor)
	{
		// Starts from the partial reader and adds the fields only getCurrencyPair's projection
		// supplies; a cursor from getCurrencyPairs lacks these columns.
		CurrencyPair currencyPair = getPartDataFromCursor(cursor);
		currencyPair.setOpenValue(cursor.getFloat(cursor.getColumnIndex("openValue")));
		currencyPair.setHighValue(cursor.getFloat(cursor.getColumnIndex("highValue")));
		currencyPair.setLowValue(cursor.getFloat(cursor.getColumnIndex("lowValue")));
		currencyPair.setChangeInValue(cursor.getFloat(cursor.getColumnIndex("changeInValue")));
		currencyPair.setSpread(cursor.getFloat(cursor.getColumnIndex("spread")));
		currencyPair.setUpdateDateTime(cursor.getLong(cursor.getColumnIndex("updateDateTime")));
        
    	return currencyPair;
	}
	
	/**
	 * Create the data source for the given context.
	 */
	public CurrencyPairDataSource(Context context)
	    {
			this.context = context;
	    }
	
	/**
	 * Insert all given currency pairs in one batch.
	 */
	public boolean createCurrencyPairs(List<CurrencyPair> currencyPairs) throws Exception
	{
		// One insert per pair, carrying the caller's own _id, so row ids come from the objects
		// rather than being assigned by the database.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (CurrencyPair currencyPair : currencyPairs)
        {
        	operations.add(ContentProviderOperation.
	        		newInsert(ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR)
	                .withValue("_id", currencyPair.getId())
	                .withValue("currencyId", currencyPair.getCurrencyId())
	                .withValue("isFavourite", currencyPair.isFavourite())
	                .withValue("isInverted", currencyPair.isInverted())
	                .withValue("baseCurrency", currencyPair.getBaseCurrency())
	                .withValue("quoteCurrency", currencyPair.getQuoteCurrency())
	                .withValue("buyValue", currencyPair.getBuyValue())
	                .withValue("sellValue", currencyPair.getSellValue())
	                .withValue("averageValue", currencyPair.getAverageValue())
	                .withValue("previousAverageValue", currencyPair.getPreviousAverageValue())
	                .withValue("openValue", currencyPair.getOpenValue())
	                .withValue("highValue", currencyPair.getHighValue())
	                .withValue("lowValue", currencyPair.getLowValue())
	                .withValue("changeInValue", currencyPair.getChangeInValue())
	                .withValue("changeInPercent", currencyPair.getChangeInPercent())
	                .withValue("relativeNumber", currencyPair.getRelativeNumber())
	                .withValue("spread", currencyPair.getSpread())
	                .withValue("updateDateTime", currencyPair.getUpdateDateTime())
	                .build());
        }
        
        // All operations go to the provider in a single applyBatch call, and its exceptions
        // propagate through the throws clause instead of producing false.
        ContentProviderResult[] result = context.getContentResolver().applyBatch(ForexAlarmContentProvider.AUTHORITY, operations);
        // Success only means one result came back per input pair; the results themselves are not
        // inspected.
        return result.length == currencyPairs.size();
	}
	
	/**
	 * Get the first currency pair matching the selection.
	 */
	public CurrencyPair getCurrencyPair(String selection, String[] selectionArgs)
	{
		String[] columns =  new String[] { "_id",
				   "currencyId",
				   "isFavourite",
				   "isInverted",
				   "baseCurrency",
				   "quoteCurrency",
				   "buyValue",
				   "sellValue",
				   "averageValue",
				   "previousAverageValue",
				   "openValue",
				   "highValue",
				   "lowValue",
				   "changeInValue",
				   "changeInPercent",
				   "relativeNumber",
				   "spread",
				   "updateDateTime" };
		
		// With no sort order, which matching row is first depends on the provider's default
		// ordering.
		Cursor cursor = context.getContentResolver().query(ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR, columns, selection, selectionArgs, null);
		CurrencyPair currencyPair = null;
		// An empty result leaves currencyPair null, so callers must check for null.
		if(cursor.moveToFirst())
		{
			currencyPair = getAllDataFromCursor(cursor);
		}
		cursor.close();
		
		return currencyPair;
	}
	
	/**
	 * Get all currency pairs matching the selection.
	 */
	public List<CurrencyPair> getCurrencyPairs(String selection, String[] selectionArgs, String sortOrder)
	{
		// Leaves out openValue, highValue, lowValue, changeInValue, spread and updateDateTime, so
		// list items keep CurrencyPair's defaults for those fields; this is why the partial reader
		// is used below.
		String[] columns =  new String[] { "_id",
				   "currencyId",
				   "isFavourite",
				   "isInverted",
				   "baseCurrency",
				   "quoteCurrency",
				   "buyValue",
				   "sellValue",
				   "averageValue",
				   "previousAverageValue",
				   "changeInPercent",
				   "relativeNumber" };
		
		Cursor cursor = context.getContentResolver().query(ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR, columns, selection, selectionArgs, sortOrder);
       	List<CurrencyPair> currencyPairsList = new ArrayList<CurrencyPair>();
       	
        // A fresh cursor sits before its first row, so moveToNext visits every row from the first;
        // no match gives an empty list, not null.
        while(cursor.moveToNext())
       	{
       		CurrencyPair currencyPairInfo = getPartDataFromCursor(cursor);
       		currencyPairsList.add(currencyPairInfo);
       	}
        cursor.close();
        
       	return currencyPairsList;
	}
	
	/**
	* Update given currencyPair info.
	*/
	public boolean updateCurrencyPair(int id, CurrencyPair currencyPair)
	{
		ContentValues values = new ContentValues();
	    // Only the favourite and inverted flags are written; the rates and other columns of the
	    // row stay as they are.
	    values.put("isFavourite", currencyPair.isFavourite());
	    values.put("isInverted", currencyPair.isInverted());
	    
	    long result = context.getContentResolver().update(ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR, values, DatabaseHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
	    
	    // True when at least one row had the given id, since the provider reports how many rows it
	    // changed.
	    return result != 0;
	}
	
	/**
	* Update the rates of the given currency pairs in one batch.
	*/
	public boolean updateCurrencyPairs(List<CurrencyPair> currencyPairs) throws Exception
	{
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// Each update targets one row by its _id, passed as a bound string argument rather than
		// built into the clause.
		String whereClause = "_id = ?";
        for (CurrencyPair currencyPair : currencyPairs)
        {
        	// Writes only rate and timing columns, so ids, currency names and the favourite and
        	// inverted flags survive a rate refresh.
        	operations.add(ContentProviderOperation.
	        		newUpdate(ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR)
	                .withSelection(whereClause, new String[]{String.valueOf(currencyPair.getId())})
	                .withValue("buyValue", currencyPair.getBuyValue())
	                .withValue("sellValue", currencyPair.getSellValue())
	                .withValue("averageValue", currencyPair.getAverageValue())
	                .withValue("previousAverageValue", currencyPair.getPreviousAverageValue())
	                .withValue("openValue", currencyPair.getOpenValue())
	                .withValue("highValue", currencyPair.getHighValue())
	                .withValue("lowValue", currencyPair.getLowValue())
	                .withValue("changeInValue", currencyPair.getChangeInValue())
	                .withValue("changeInPercent", currencyPair.getChangeInPercent())
	                .withValue("relativeNumber", currencyPair.getRelativeNumber())
	                .withValue("spread", currencyPair.getSpread())
	                .withValue("updateDateTime", currencyPair.getUpdateDateTime())
	                .build());
        }
        
        ContentProviderResult[] result = context.getContentResolver().applyBatch(ForexAlarmContentProvider.AUTHORITY, operations);
        
        // A pair whose _id matches no row still yields a result, so this stays true even when that
        // update changed nothing.
        return result.length == currencyPairs.size();
	}
}
