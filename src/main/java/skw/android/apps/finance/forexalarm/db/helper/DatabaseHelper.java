package skw.android.apps.finance.forexalarm.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import skw.android.apps.finance.forexalarm.db.model.Alarm;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

/**
 * Keeps the app database as a prebuilt asset named ForexAlarm, copied into the app's databases
 * folder. onCreate and onUpgrade do nothing, so all tables and rows come from that asset. Upgrades
 * happen in createDatabase, which compares the file's stored version with DATABASE_VERSION.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	// Logcat tag
	private static final String LOG = "DatabaseHelper";	

	// Database Version
	private static final int DATABASE_VERSION = 200;

	// Database Name
	private static final String DATABASE_NAME = "ForexAlarm";
	/**
	 * Static and set in each constructor, so no method that uses it may run before a
	 * DatabaseHelper has been built.
	 */
	private static String DATABASE_PATH;
	
	// Table Names
	public static final String TABLE_ALARM_OLD 			= "Alarm";
	/**
	 * Only the old file has this table, so a query on it tells the two formats apart.
	 */
	public static final String TABLE_WEBSITE_OLD 		= "Website";	
	/**
	 * Same table name as TABLE_ALARM_OLD; which layout it means depends only on which database
	 * file is open at the time.
	 */
	public static final String TABLE_ALARM 				= "Alarm";
	public static final String TABLE_CURRENCY 			= "Currency";
	public static final String TABLE_CURRENCY_PAIR 		= "CurrencyPair";
    
    // Common column names
    public static final String COLUMN_ID 						= "_id";
    
    // Alarm/CurrencyPair table - column names
    public static final String COLUMN_ALARM_RATE_TYPE 			= "alarmRateType";
    public static final String COLUMN_ALARM_COMPARISON_TYPE 	= "alarmComparisonType";
    public static final String COLUMN_VALUE 					= "value";
    public static final String COLUMN_IS_USED 					= "isUsed";
    public static final String COLUMN_IS_INVERTED 				= "isInverted";
    public static final String COLUMN_CREATE_DATE_TIME 			= "createDateTime";
    
    // Alarm table - column names
	public static final String COLUMN_CURRENCY_PAIR_ID 			= "currencyPairId";
	public static final String COLUMN_CURRENCY_PAIR_NAME 		= "currencyPairName";
    public static final String COLUMN_RINGTONE_NAME 			= "ringtoneName";    
    
    // Currency table - column names
    public static final String COLUMN_NAME 						= "name";
    public static final String COLUMN_IS_WIDGET 				= "isWidget";
    public static final String COLUMN_IS_UPDATING 				= "isUpdating";
    public static final String COLUMN_UPDATE_DATE_TIME 			= "updateDateTime";
    
    // CurrencyPair table - column names
    public static final String COLUMN_CURRENCY_ID 				= "currencyId";
    public static final String COLUMN_BASE_CURRENCY 			= "baseCurrency";
    public static final String COLUMN_QUOTE_CURRENCY 			= "quoteCurrency";
    public static final String COLUMN_BUY_VALUE 				= "buyValue";
    public static final String COLUMN_SELL_VALUE 				= "sellValue";
    public static final String COLUMN_AVERAGE_VALUE 			= "averageValue";
    public static final String COLUMN_PREVIOUS_AVERAGE_VALUE 	= "previousAverageValue";
    public static final String COLUMN_CHANGE_IN_VALUE 			= "changeInValue";
    public static final String COLUMN_CHANGE_IN_PERCENT 		= "changeInPercent";
    public static final String COLUMN_HIGH_VALUE 				= "highValue";
    public static final String COLUMN_LOW_VALUE 				= "lowValue";
    public static final String COLUMN_OPEN_VALUE 				= "openValue";
    public static final String COLUMN_IS_FAVOURITE 				= "isFavourite";
    public static final String COLUMN_RELATIVE_NUMBER 			= "relativeNumber";
    public static final String COLUMN_SPREAD 					= "spread";

    public static final String COLUMN_IS_RATES_INVERSED 		= "isRatesInversed";
    
    // Common constants
    public static final int FALSE = 0;
    /**
     * Boolean columns are written as these integers; reads treat any non-zero value as true.
     */
    public static final int TRUE = 1;
	
	// Old columns
    public static final String COLUMN_IS_RATE_INVERSED 			= "isRateInversed";
    public static final String COLUMN_URL_OF_TABLE 				= "urlOfTable";
    public static final String COLUMN_URL 						= "url";		
    public static final String COLUMN_WEBSITE_NAME 				= "websiteName";
    public static final String COLUMN_RINGTONE 					= "ringtone";
    public static final String COLUMN_CURRENCY 					= "currency";
        
    /**
     * Set by databaseExists and shared by every step; null when the file could not be opened.
     */
    private SQLiteDatabase db;    
    private Context context;
    
    /**
     * Rows read from the old file, held in memory while that file is deleted and replaced.
     */
    private List<ContentValues> websiteValues;
    private List<ContentValues> alarmValues;
	
	public DatabaseHelper(Context context) {		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		
		// The folder SQLiteOpenHelper opens the database from, so the copy lands where it is read.
		DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + File.separator;
	}

	/**
	 * Left empty because the schema comes from the copied asset, not from SQL here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
    /**
     * Call before any other use of the database. When the file opens, a query on the Website table
     * throws for the new format, and that exception is what marks the file as already migrated; db
     * then stays open. Any other exception from the probe or from recreateDatabase is swallowed
     * the same way.
     */
    public void createDatabase() {
    	if (databaseExists()) {
    		try {
    			// This is old version of database
    			db.query(TABLE_WEBSITE_OLD, null, null, null, null, null, null);
    			
    			// Create new version of database
    			recreateDatabase();
    		} catch (Exception ex) {
    			// This is already new version of database
    		}
    	} else {
	    	// Opening through the helper creates the databases folder and an empty file, so
	    	// copyDatabase has a directory to write into.
	    	this.getReadableDatabase();
	    	
			try {
				// The helper's handle must be closed before the file under it is overwritten.
				this.close();
				copyDatabase();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
    	}
    }
    
    private void recreateDatabase() {
    	// Runs only when the file's stored version differs from 200; an old file that already
    	// reports 200 is left as it is.
    	if (db.getVersion() != DATABASE_VERSION) {
        	// Order matters: rows are read and db closed, then the file is deleted, the asset
        	// copied, db reopened on the copy, and only then are rows written. Changing this order
        	// loses the old alarms.
        	getOldValues();
        	
    	    try {    	
        		deleteOldDatabase();
    	    	copyDatabase();
        		// Called for its side effect of pointing db at the fresh copy; the return value is
        		// ignored.
        		databaseExists();    		
        		setNewValues();    	    			
    		} catch (IOException ex) {
    			ex.printStackTrace();
    		} finally {
    			// Runs after success and after an IOException alike, leaving the helper with a
    			// closed db.
    			if (db.isOpen())
    				db.close();
    		}
    	}
    }
    
    /**
     * Copies every row of both old tables into ContentValues and closes db, so the file can be
     * deleted afterwards. Either list may be empty.
     */
    private void getOldValues() {
		// Get all alarms, websites from old database
    	Cursor alarmCursor = db.query(TABLE_ALARM_OLD, null, null, null, null, null, null);
    	Cursor websiteCursor = db.query(TABLE_WEBSITE_OLD, null, null, null, null, null, null);

    	// Save alarm into ContentValues list
		alarmValues = new ArrayList<>();
		while (alarmCursor.moveToNext()) {
		    ContentValues cv = new ContentValues();
		    DatabaseUtils.cursorRowToContentValues(alarmCursor, cv);
		    alarmValues.add(cv);
		}    	

    	// Save websites into ContentValues list
		websiteValues = new ArrayList<>();
		while (websiteCursor.moveToNext()) {
		    ContentValues cv = new ContentValues();
		    DatabaseUtils.cursorRowToContentValues(websiteCursor, cv);
		    websiteValues.add(cv);
		}
		
		alarmCursor.close();
		websiteCursor.close();
		db.close();
    }
    
    /**
     * Rebuilds user data in the fresh copy: each old alarm becomes a new Alarm row, and each used
     * old website marks its currency as used. A missing or null integer, float or long column
     * throws when unboxed.
     */
    private void setNewValues() throws IOException {
		for (ContentValues cv : alarmValues)
		{
		    Alarm newAlarm;
			    
			int alarmRateType 			= cv.getAsInteger(DatabaseHelper.COLUMN_ALARM_RATE_TYPE);
			int alarmComparisonType 	= cv.getAsInteger(DatabaseHelper.COLUMN_ALARM_COMPARISON_TYPE);
			float value 				= cv.getAsFloat(DatabaseHelper.COLUMN_VALUE);
			boolean isUsed 				= cv.getAsInteger(DatabaseHelper.COLUMN_IS_USED) != 0;
			String currencyPairName 	= cv.getAsString(DatabaseHelper.COLUMN_CURRENCY_PAIR_NAME);
			// Text before the first "/" of the pair name, e.g. "EUR/USD" gives "EUR". A name
			// without "/" is used whole, and a null name throws.
			String baseCurrency 		= cv.getAsString(DatabaseHelper.COLUMN_CURRENCY_PAIR_NAME).split("/")[0];
			long createDateTime 		= cv.getAsLong(DatabaseHelper.COLUMN_CREATE_DATE_TIME);

			// Get currency pair by its base and quote currencies (the text after the first "/")
			String columns[] = { DatabaseHelper.COLUMN_ID };
			String selection = DatabaseHelper.COLUMN_BASE_CURRENCY + " = ? AND " + DatabaseHelper.COLUMN_QUOTE_CURRENCY + " = ?";
			String[] selectionArgs = { baseCurrency, currencyPairName.substring(currencyPairName.indexOf("/") + 1) };
			// Only the first matching pair is taken; with no match, cp keeps the id a new
			// CurrencyPair starts with.
			Cursor cursor = db.query(DatabaseHelper.TABLE_CURRENCY_PAIR, 
					columns, selection, selectionArgs, null, null, null);
			
			CurrencyPair cp = new CurrencyPair();
			
			if (cursor.moveToFirst()) {
				cp.setId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_ID)));
			}
			
			// Close cursor
			cursor.close();
			
			// Ringtone depends on comparison type
			ReaderPreference readerPreference = new ReaderPreference(context);
			String ringtoneName;
			// MORE gets the more-than ringtone; every other comparison value gets the less-than
			// one.
			if (alarmComparisonType == Alarm.AlarmComparisonType.MORE)
				ringtoneName = readerPreference.getMoreThanRingtone();
			else
				ringtoneName = readerPreference.getLessThanRingtone();
			
			// Create new alarm
		    newAlarm = new Alarm(cp.getId(), alarmRateType, alarmComparisonType, value, isUsed, 
		    		false, currencyPairName, ringtoneName, createDateTime);
			
		    
		    // Put alarm into database
			ContentValues values = new ContentValues();
			values.put(DatabaseHelper.COLUMN_CURRENCY_PAIR_ID, newAlarm.getIdCurrencyPair());
			values.put(DatabaseHelper.COLUMN_ALARM_RATE_TYPE, newAlarm.getAlarmRateType());
			values.put(DatabaseHelper.COLUMN_ALARM_COMPARISON_TYPE, newAlarm.getAlarmComparisonType());
			values.put(DatabaseHelper.COLUMN_VALUE, newAlarm.getValue());
			values.put(DatabaseHelper.COLUMN_IS_USED, newAlarm.isUsed() ? DatabaseHelper.TRUE : DatabaseHelper.FALSE);
			// Migrated alarms always start as not inverted.
			values.put(DatabaseHelper.COLUMN_IS_INVERTED, DatabaseHelper.FALSE);
			values.put(DatabaseHelper.COLUMN_CURRENCY_PAIR_NAME, newAlarm.getCurrencyPairName());
			values.put(DatabaseHelper.COLUMN_RINGTONE_NAME, newAlarm.getRingtoneName());
			values.put(DatabaseHelper.COLUMN_CREATE_DATE_TIME, newAlarm.getCreateDateTime());
			
			// insert row
			db.insert(DatabaseHelper.TABLE_ALARM, null, values);
		}
		
		for (ContentValues cv : websiteValues)
		{
		    String name 						= cv.getAsString(DatabaseHelper.COLUMN_CURRENCY);
		    boolean isUsed 						= cv.getAsInteger(DatabaseHelper.COLUMN_IS_USED) != DatabaseHelper.FALSE;
		    boolean isRatesInversed 			= cv.getAsInteger(DatabaseHelper.COLUMN_IS_RATE_INVERSED) != DatabaseHelper.FALSE;
		    
		    // Websites not in use leave their currency row untouched.
		    if (isUsed)
		    {			    
			    // Get currency for old website
				String columns[] = { DatabaseHelper.COLUMN_ID };
				String selection = DatabaseHelper.COLUMN_NAME + " = ?";
				String[] selectionArgs = { name };
				Cursor cursor = db.query(DatabaseHelper.TABLE_CURRENCY, 
						columns, selection, selectionArgs, null, null, null);
				
				Currency c = new Currency();
				
				// With no currency of this name, c keeps id 0 and the update below targets _id 0.
				if (cursor.moveToFirst()) {
					c.setId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_ID)));
				}
				
				// Close cursor
				cursor.close();

			    // "isInverted" is the opposite of the old "isRateInversed"
			    ContentValues values = new ContentValues();
			    values.put(DatabaseHelper.COLUMN_IS_USED, true);
			    // For example, an old isRateInversed of 1 gives isInverted false, and 0 gives
			    // true.
			    values.put(DatabaseHelper.COLUMN_IS_INVERTED, !isRatesInversed);

			    // Update record
			    db.update(DatabaseHelper.TABLE_CURRENCY, 
			    		values, DatabaseHelper.COLUMN_ID + " = ?", 
			    		new String[] { String.valueOf(c.getId()) });
		    }
		}		
    }
    
    /**
     * Check if the database already exist to avoid re-copying the file each time you open 
     * the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists() {
        // Opens read-write and leaves db open on success; any SQLException, such as a missing
        // file, yields false with db null.
        try {
        	db = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null, 
        			SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLException sqle) {
        	db = null;
        }

        return db != null;
    }    
    
    private void deleteOldDatabase() throws IOException {
        File dbFile = new File(DATABASE_PATH + DATABASE_NAME);
        // A missing file is not an error, and the result of delete is not checked.
        if (dbFile.exists())
            dbFile.delete();    	
    }
     
    /**
    * Copies your database from your local assets-folder to the just created empty database in the
    * system folder, from where it can be accessed and handled.
    * This is done by transferring bytestream.
    * @throws IOException
    */
    private void copyDatabase() throws IOException {
 
    	// Open your local db as the input stream
    	InputStream myInput = context.getAssets().open(DATABASE_NAME);
     
    	// Path to the just created empty db
    	String outFileName = DATABASE_PATH + DATABASE_NAME;
     
    	// Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
     
    	// Transfer bytes from the input file to the output file
    	byte[] buffer = new byte[1024];
    	// The output stream truncates any file already at the path, so the copy replaces it whole.
    	int length;
    	// read returns -1 at the end of the stream, which ends the loop; data moves in chunks of
    	// up to 1024 bytes.
    	while ((length = myInput.read(buffer)) > 0) {
    		myOutput.write(buffer, 0, length);
    	}
     
    	// Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
}
