/*
 * Robolectric tests for the data layer. Two tests cover opening the database: one builds a
 * version-3 database by hand with Alarm and Website tables and checks through DatabaseManager what
 * carries over, and the other checks that an already current database keeps its data. The
 * remaining tests drive ForexAlarmContentProvider through the application's ContentResolver. They
 * check collection and item URIs, batches and refused URIs, and read the change notifications that
 * Robolectric's shadow resolver records.
 */
package skw.android.apps.finance.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import skw.android.apps.finance.forexalarm.contentprovider.ForexAlarmContentProvider;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.Alarm;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

/**
 * The upgrade from the old database and the content provider's contract.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The order is relied on: the collection test pairs TABLES[i] with ids[i], and later deletes
     * reach the alarm table as TABLES[2], currency pairs as TABLES[1] and currencies as TABLES[0].
     */
    private static final Uri[] TABLES = { ForexAlarmContentProvider.CONTENT_URI_CURRENCY,
            ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR, ForexAlarmContentProvider.CONTENT_URI_ALARM };

    private Application application;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // TestHost.setUp gives a fresh application for each test, so the resolver taken from it
        // starts with no recorded notifications.
        application = TestHost.setUp();
        resolver = application.getContentResolver();
    }

    @Test
    public void firstStartOverTheOldDatabaseCarriesAlarmsAndUsedCurrencies() throws Exception {
        // Any database file at this path is deleted first, so the old schema built below is the
        // only one the provider finds.
        File file = application.getDatabasePath("ForexAlarm");
        file.delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old Alarm table has currencyPairName and websiteName but no ringtone or inversion
        // column, so the checks below rely on those values coming from preferences and the Website
        // rows.
        old.execSQL("CREATE TABLE Alarm (_id INTEGER PRIMARY KEY, idCurrencyPair INTEGER, alarmRateType INTEGER,"
                + " alarmComparisonType INTEGER, value REAL, isUsed INTEGER, currencyPairName TEXT,"
                + " websiteName TEXT, createDateTime INTEGER)");
        old.execSQL("CREATE TABLE Website (_id INTEGER PRIMARY KEY, name TEXT, currency TEXT, url TEXT,"
                + " urlOfTable TEXT, isUsed INTEGER, isRateInversed INTEGER, isUpdating INTEGER, updateDateTime INTEGER)");
        // This row has rate type 1, comparison 0 and is used; the next has rate type 2, comparison
        // 1 and is unused. The checks below expect the second one to read back as SELL and LESS.
        old.execSQL("INSERT INTO Alarm VALUES (1, 5, 1, 0, 4.2, 1, 'PLN/EUR', 'nbp', 1000)");
        old.execSQL("INSERT INTO Alarm VALUES (2, 6, 2, 1, 0.9, 0, 'USD/CHF', 'nbp', 2000)");
        // nbp (PLN) is used with isRateInversed 1, ecb (GBP) is used with 0, and fed (USD) is
        // unused. The checks expect PLN not inverted and GBP inverted, so the flag comes out the
        // other way round.
        old.execSQL("INSERT INTO Website VALUES (1, 'nbp', 'PLN', 'u', 't', 1, 1, 0, 0)");
        old.execSQL("INSERT INTO Website VALUES (2, 'ecb', 'GBP', 'u', 't', 1, 0, 0, 0)");
        old.execSQL("INSERT INTO Website VALUES (3, 'fed', 'USD', 'u', 't', 0, 0, 0, 0)");
        // Version 3 is what makes the provider treat this file as the old database on its first
        // open.
        old.setVersion(3);
        old.close();
        // This ringtone is set before the upgrade and is expected only on the LESS alarm. The
        // PLN/EUR alarm gets the more-than ringtone.
        new ReaderPreference(application).setLessThanRingtone("content://less");

        // The provider is created only after the old file exists, so its first open runs over it.
        Robolectric.setupContentProvider(ForexAlarmContentProvider.class, ForexAlarmContentProvider.AUTHORITY);
        DatabaseManager database = DatabaseManager.getInstance(application);

        // The list puts the second old row first: USD/CHF has createDateTime 2000 and the higher
        // id, while PLN/EUR has 1000.
        List<Alarm> alarms = database.getAllAlarms();
        assertEquals(2, alarms.size());
        Alarm usdChf = database.getAlarmById(alarms.get(0).getId());
        assertEquals("USD/CHF", usdChf.getCurrencyPairName());
        // The alarm's pair id has to lead to a pair whose base and quote match the old name
        // "USD/CHF".
        assertEquals("USD", database.getCurrencyPairById(usdChf.getIdCurrencyPair()).getBaseCurrency());
        assertEquals("CHF", database.getCurrencyPairById(usdChf.getIdCurrencyPair()).getQuoteCurrency());
        assertEquals(Alarm.AlarmRateType.SELL, usdChf.getAlarmRateType());
        assertEquals(Alarm.AlarmComparisonType.LESS, usdChf.getAlarmComparisonType());
        assertEquals(0.9f, usdChf.getValue(), 0f);
        assertFalse(usdChf.isUsed());
        assertFalse(usdChf.isInverted());
        assertEquals("content://less", usdChf.getRingtoneName());
        assertEquals(2000, usdChf.getCreateDateTime());
        Alarm plnEur = database.getAlarmById(alarms.get(1).getId());
        assertTrue(plnEur.isUsed());
        // This compares against whatever the default more-than ringtone is, not against a fixed
        // string.
        assertEquals(new ReaderPreference(application).getMoreThanRingtone(), plnEur.getRingtoneName());

        Currency pln = database.getCurrencyByName("PLN");
        assertTrue(pln.isUsed());
        assertFalse(pln.isInverted());
        assertTrue(database.getCurrencyByName("GBP").isUsed());
        assertTrue(database.getCurrencyByName("GBP").isInverted());
        assertFalse(database.getCurrencyByName("USD").isUsed());
        // 1190 equals 35 × 34, one pair for each ordered choice of two different currencies. That
        // count matches the 34 rows per rates tab checked elsewhere.
        assertEquals(1190, database.getAllCurrencyPairs().size());
    }

    @Test
    public void aCurrentDatabaseIsLeftAsItIs() throws Exception {
        DatabaseManager database = DatabaseManager.getInstance(application);
        // JPY is changed before the provider starts; if opening the database reseeded it, the
        // check below would fail.
        database.setCurrencyUsed(database.getCurrencyByName("JPY").getId());

        Robolectric.setupContentProvider(ForexAlarmContentProvider.class, ForexAlarmContentProvider.AUTHORITY);
        assertTrue(database.getCurrencyByName("JPY").isUsed());
    }

    @Test
    public void collectionAndItemUrisOfEachTableAnswerAndNotify() throws Exception {
        // The inserted URI must start with the table name, and its last segment is the new row id
        // used for the alarm checks below.
        ContentValues alarm = new ContentValues();
        alarm.put("currencyPairId", 1);
        alarm.put("alarmRateType", 0);
        alarm.put("alarmComparisonType", 0);
        alarm.put("value", 1.5f);
        Uri inserted = resolver.insert(ForexAlarmContentProvider.CONTENT_URI_ALARM, alarm);
        assertEquals("Alarm", inserted.getPathSegments().get(0));
        String alarmId = inserted.getLastPathSegment();

        // These are one row id per table, in the same order as TABLES: currency 11, currency pair
        // 1 and the alarm just inserted.
        String[] ids = { "11", "1", alarmId };
        for (int i = 0; i < TABLES.length; i++) {
            Uri item = Uri.withAppendedPath(TABLES[i], ids[i]);
            try (Cursor cursor = resolver.query(item, new String[] { "_id" }, null, null, null)) {
                assertEquals(1, cursor.getCount());
            }
            try (Cursor cursor = resolver.query(TABLES[i], new String[] { "_id" }, "_id = ?", new String[] { ids[i] }, null)) {
                assertEquals(1, cursor.getCount());
            }
            ContentValues used = new ContentValues();
            used.put("isInverted", 1);
            // Applying this selection to an item URI gives 0, because the row isn't inverted yet.
            // The selection therefore narrows the id match rather than replacing it.
            assertEquals(0, resolver.update(item, used, "isInverted = ?", new String[] { "1" }));
            assertEquals(1, resolver.update(item, used, null, null));
            // This returns 1 even though the value is already 1, so the count is of matched rows,
            // not of values that changed.
            assertEquals(1, resolver.update(TABLES[i], used, "_id = ?", new String[] { ids[i] }));
        }
        // Returns 0 because the inserted alarm's isUsed is not 0.
        assertEquals(0, resolver.delete(Uri.withAppendedPath(TABLES[2], alarmId), "isUsed = ?", new String[] { "0" }));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(TABLES[2], alarmId), null, null));
        // After the item delete the alarm table is empty, so a delete with no selection removes
        // nothing.
        assertEquals(0, resolver.delete(TABLES[2], null, null));
        // The item delete of pair 2 keeps the row only if its isInverted fails the selection; here
        // it matches.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(TABLES[1], "2"), "isInverted = ?", new String[] { "0" }));
        assertEquals(1, resolver.delete(TABLES[0], "name = ?", new String[] { "LTL" }));

        List<Uri> notified = new ArrayList<>();
        for (org.robolectric.shadows.ShadowContentResolver.NotifiedUri uri : shadowOf(resolver).getNotifiedUris()) {
            notified.add(uri.uri);
        }
        // 15 matches one notification for each write call: 1 insert, 9 updates and 5 deletes,
        // including the calls that changed no row.
        assertEquals(15, notified.size());
        // The insert notifies the collection URI, not the new item's URI.
        assertEquals(ForexAlarmContentProvider.CONTENT_URI_ALARM, notified.get(0));
        // An item update notifies the item URI itself.
        assertTrue(notified.contains(Uri.withAppendedPath(TABLES[0], "11")));
    }

    @Test
    public void batchesApplyEveryOperationAndNotifyTheFirstUri() throws Exception {
        // Two updates on different tables, each selected by _id, go into one batch.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newUpdate(ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR)
                .withSelection("_id = ?", new String[] { "1" }).withValue("averageValue", 2.5f).build());
        operations.add(ContentProviderOperation.newUpdate(ForexAlarmContentProvider.CONTENT_URI_CURRENCY)
                .withSelection("_id = ?", new String[] { "2" }).withValue("isUsed", 1).build());
        ContentProviderResult[] results = resolver.applyBatch(ForexAlarmContentProvider.AUTHORITY, operations);
        assertEquals(2, results.length);
        assertEquals(2.5f, DatabaseManager.getInstance(application).getCurrencyPairById(1).getAverageValue(), 0f);
        assertTrue(DatabaseManager.getInstance(application).getCurrencyById(2).isUsed());
        List<org.robolectric.shadows.ShadowContentResolver.NotifiedUri> notified = shadowOf(resolver).getNotifiedUris();
        // The last notification is the first operation's URI, the pair table, not the currency URI
        // of the later operation.
        assertEquals(ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR, notified.get(notified.size() - 1).uri);
    }

    @Test
    public void unknownOrItemUrisWhereACollectionIsNeededAreRefused() {
        // "Website" is a table of the old database that the provider doesn't serve. An alarm item
        // URI is refused only for insert, which needs a collection URI.
        Uri[] refused = { Uri.parse("content://" + ForexAlarmContentProvider.AUTHORITY + "/Website"),
                Uri.withAppendedPath(ForexAlarmContentProvider.CONTENT_URI_ALARM, "1") };
        for (Uri uri : refused) {
            try {
                resolver.insert(uri, new ContentValues());
                fail("insert " + uri);
            } catch (IllegalArgumentException expected) {
            }
        }
        // query, update and delete are checked only with the unknown table, because item URIs are
        // valid for them.
        try {
            resolver.query(refused[0], null, null, null, null);
            fail("query");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.update(refused[0], new ContentValues(), null, null);
            fail("update");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.delete(refused[0], null, null);
            fail("delete");
        } catch (IllegalArgumentException expected) {
        }
    }
}
