/*
 * Exposes the Currency, CurrencyPair and Alarm SQLite tables through content URIs, each
 * addressable as a whole table or as one row by numeric id. A static UriMatcher turns each URI
 * into a code, and query, insert, update and delete switch on that code to pick the table and, for
 * single-row URIs, add an _id condition. All four methods get their database from the
 * DatabaseHelper built in onCreate, so onCreate must run first. Each write notifies observers of
 * the request URI, and query registers its cursor on that URI so it can see those notifications.
 */
package skw.android.apps.finance.forexalarm.contentprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;

import skw.android.apps.finance.forexalarm.db.helper.DatabaseHelper;

public class ForexAlarmContentProvider extends ContentProvider {

	// Content Provider fields
	public static final String AUTHORITY = "skw.android.apps.finance.forexalarm.contentprovider";
	private static final String CONTENT_PREFIX = "content://";
	/**
	 * UriMatcher treats "#" as a wildcard for a numeric path segment, so "Alarm/7" matches
	 * ALARM_ID while "Alarm/x" gets no match.
	 */
	private static final String INDEX = "/#";
	private static final String LOG = "ForexAlarmContentProvider";

	// Content Provider URI's
	public static final Uri CONTENT_URI_CURRENCY = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/Currency");
	public static final Uri CONTENT_URI_CURRENCY_PAIR = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/CurrencyPair");
	public static final Uri CONTENT_URI_ALARM = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/Alarm");

	// Old fields
	private static final int ALARM_OLD = 100;
	private static final int WEBSITE_OLD = 300;

	// Currency fields
	private static final int CURRENCY = 500;
	/**
	 * Each table has a whole-table code and a single-row code one above it; the switch statements
	 * only need these codes to be distinct.
	 */
	private static final int CURRENCY_ID = 501;

	// Currency Pair fields
	private static final int CURRENCY_PAIR = 600;
	private static final int CURRENCY_PAIR_ID = 601;

	// Alarm fields
	private static final int ALARM = 700;
	private static final int ALARM_ID = 701;

	// UriMatcher
	private static final UriMatcher uriMatcher;
	static {
		// URIs not registered below resolve to NO_MATCH, which reaches the default branch of every
		// switch and throws IllegalArgumentException.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "Currency", CURRENCY);
		uriMatcher.addURI(AUTHORITY, "Currency" + INDEX, CURRENCY_ID);
		uriMatcher.addURI(AUTHORITY, "CurrencyPair", CURRENCY_PAIR);
		uriMatcher.addURI(AUTHORITY, "CurrencyPair" + INDEX, CURRENCY_PAIR_ID);
		uriMatcher.addURI(AUTHORITY, "Alarm", ALARM);
		uriMatcher.addURI(AUTHORITY, "Alarm" + INDEX, ALARM_ID);
	}
	
	// Database fields
	private static final String AND = " and ";
	
	/**
	 * Set in onCreate and used by every CRUD method to open the database.
	 */
	private DatabaseHelper databaseHelper;
	
	@Override
	public boolean onCreate() {
		this.databaseHelper = new DatabaseHelper(getContext());
		
		// Create the database:
		this.databaseHelper.createDatabase();
		
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

		// For single-row codes, appendWhere adds _id=<last segment> and the builder ANDs it with
		// the caller's selection; for example .../Currency/5 with selection "name = ?" reads only
		// row 5, and only if its name also matches.
		switch (uriMatcher.match(uri)) {
		case CURRENCY:
			sqLiteQueryBuilder.setTables("Currency");
			break;
		case CURRENCY_ID:
			sqLiteQueryBuilder.setTables("Currency");
			sqLiteQueryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			break;
			
		case CURRENCY_PAIR:
			sqLiteQueryBuilder.setTables("CurrencyPair");
			break;
		case CURRENCY_PAIR_ID:
			sqLiteQueryBuilder.setTables("CurrencyPair");
			sqLiteQueryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			break;

		case ALARM:
			sqLiteQueryBuilder.setTables("Alarm");
			break;
		case ALARM_ID:
			sqLiteQueryBuilder.setTables("Alarm");
			sqLiteQueryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		// Reads also open the writable database.
		SQLiteDatabase sqLiteDatabase = this.databaseHelper.getWritableDatabase();
		Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, projection, selection, selectionArgs, null, null, sortOrder);
		// Registers the cursor for change notifications on the request URI, which insert, update
		// and delete send after they write.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase sqLiteDatabase = this.databaseHelper.getWritableDatabase();
		String tableName;
		
		// Only whole-table URIs are accepted here; an id URI such as .../Alarm/3 throws, because
		// the row id is assigned by the insert.
		switch (uriMatcher.match(uri)) {
		case CURRENCY:
			tableName = "Currency";
			break;
		case CURRENCY_PAIR:
			tableName = "CurrencyPair";
			break;
		case ALARM:
			tableName = "Alarm";
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		long idInserted = sqLiteDatabase.insert(tableName, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so inserting into
		// .../Currency as row 12 returns .../Currency/12. The notification above is sent in either
		// case.
		return ContentUris.withAppendedId(uri, idInserted);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase sqLiteDatabase = this.databaseHelper.getWritableDatabase();
		
		int rowsDeleted;
		// Read before the match but only used by the single-row branches, where the "#" pattern
		// has already required a numeric segment.
		String id = uri.getLastPathSegment();
		
		switch (uriMatcher.match(uri)) {
		case CURRENCY:
			// With a null selection, SQLiteDatabase.delete removes every row of the table.
			rowsDeleted = sqLiteDatabase.delete("Currency", selection, selectionArgs);
			break;
		case CURRENCY_ID:
			// Without a caller selection, only the id condition is used and no arguments are
			// bound; otherwise the id condition is joined by AND, e.g. .../Currency/4 with "name =
			// ?" becomes "_id=4 and name = ?", and selectionArgs fill only the caller's
			// placeholders.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqLiteDatabase.delete("Currency", BaseColumns._ID + "=" + id, null);
			} else {
				rowsDeleted = sqLiteDatabase.delete("Currency", BaseColumns._ID + "=" + id + AND + selection, selectionArgs);
			}
			break;
			
		case CURRENCY_PAIR:
			rowsDeleted = sqLiteDatabase.delete("CurrencyPair", selection, selectionArgs);
			break;
		case CURRENCY_PAIR_ID:
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqLiteDatabase.delete("CurrencyPair", BaseColumns._ID + "=" + id, null);
			} else {
				rowsDeleted = sqLiteDatabase.delete("CurrencyPair", BaseColumns._ID + "=" + id + AND + selection, selectionArgs);
			}
			break;
			
		case ALARM:
			rowsDeleted = sqLiteDatabase.delete("Alarm", selection, selectionArgs);
			break;
		case ALARM_ID:
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqLiteDatabase.delete("Alarm", BaseColumns._ID + "=" + id, null);
			} else {
				rowsDeleted = sqLiteDatabase.delete("Alarm", BaseColumns._ID + "=" + id + AND + selection, selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		// Observers are notified after any matched delete, including one that removed no rows.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase sqlLiteDatabase = this.databaseHelper.getWritableDatabase();
	    
		// Follows the same pattern as delete: whole-table URIs pass the caller's selection
		// through, and id URIs prepend the _id condition.
		int rowsUpdated = 0;
		String id = uri.getLastPathSegment();
		
		switch (uriMatcher.match(uri)) {
		case CURRENCY:
			// With a null selection, SQLiteDatabase.update changes every row in the table.
			rowsUpdated = sqlLiteDatabase.update("Currency", values, selection, selectionArgs);
			break;
		case CURRENCY_ID:
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlLiteDatabase.update("Currency", values, BaseColumns._ID + "=" + id, null);
			} else {
				rowsUpdated = sqlLiteDatabase.update("Currency", values, BaseColumns._ID + "=" + id + AND + selection, selectionArgs);
			}
			break;
			
		case CURRENCY_PAIR:
			rowsUpdated = sqlLiteDatabase.update("CurrencyPair", values, selection, selectionArgs);
			break;
		case CURRENCY_PAIR_ID:
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlLiteDatabase.update("CurrencyPair", values, BaseColumns._ID + "=" + id, null);
			} else {
				rowsUpdated = sqlLiteDatabase.update("CurrencyPair", values, BaseColumns._ID + "=" + id + AND + selection, selectionArgs);
			}
			break;
			
		case ALARM:
			rowsUpdated = sqlLiteDatabase.update("Alarm", values, selection, selectionArgs);
			break;
		case ALARM_ID:
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlLiteDatabase.update("Alarm", values, BaseColumns._ID + "=" + id, null);
			} else {
				rowsUpdated = sqlLiteDatabase.update("Alarm", values, BaseColumns._ID + "=" + id  + AND + selection, selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
    
	@Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The base implementation applies each operation in order through this provider's insert,
        // update and delete, which each notify their own URI; one more notification is then sent
        // for the first operation's URI.
        final ContentProviderResult[] results = super.applyBatch(operations);
        getContext().getContentResolver().notifyChange(operations.get(0).getUri(), null);
        return results;
    }

}
