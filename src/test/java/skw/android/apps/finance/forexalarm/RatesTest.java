/*
 * Robolectric tests of the Rates screen and rate details. setUp starts the main activity on Rates,
 * which has a FAVOURITES tab and an EUR tab, and keeps its action bar and DatabaseManager.
 * Downloads go through TestHost.download. Some tests put a RateService over a temporary copy of
 * stubs/rates/reference_rates.tsv and edit the EUR line between downloads, so rates move. Rows are
 * read as text after selecting a tab, and because lists load asynchronously most checks wait with
 * waitUntil.
 */
package skw.android.apps.finance.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rates.RateService;
import skw.android.apps.finance.forexalarm.activity.RateDetailsActivity;
import skw.android.apps.finance.forexalarm.contentprovider.ForexAlarmContentProvider;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.Alarm;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;

/**
 * Rates pages, the rates menu, the rate row menus and rate details.
 */
@RunWith(RobolectricTestRunner.class)
public class RatesTest {

    /**
     * These are set fresh in setUp for each test.
     */
    private ForexAlarmMainActivity activity;
    private ActionBar actionBar;
    private DatabaseManager database;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        activity = TestHost.startMain();
        actionBar = activity.getActionBar();
        database = DatabaseManager.getInstance(activity);
    }

    @Test
    public void pagesShowDownloadedRatesAndTheirReverse() throws Exception {
        assertEquals("FAVOURITES", actionBar.getTabAt(0).getText());
        assertEquals("EUR", actionBar.getTabAt(1).getText());
        // Before any download the EUR page already lists its pairs, with zero rates.
        waitForRow(1, "1 EUR/USD 0.000 0.000 0.000 0.00%");

        TestHost.download(activity, "EUR");
        // Row fields are the base amount, the pair, then buy, sell and average at three decimals,
        // and the change. Rate details later show 1.162209, 1.163372 and 1.162791, which round to
        // this row.
        waitForRow(1, "1 EUR/USD 1.162 1.163 1.163 0.00%");
        List<String> rows = rowsOfTab(1);
        // 34 rows, one for each other currency.
        assertEquals(34, rows.size());
        // Some pairs are quoted for an amount other than 1, here 0.01 EUR.
        assertTrue(rows.contains("0.01 EUR/JPY 1.743 1.745 1.744 0.00%"));

        // Marking USD used through the database adds a third tab without any menu action.
        database.setCurrencyUsed(database.getCurrencyByName("USD").getId());
        TestHost.waitUntil(() -> actionBar.getTabCount() == 3);
        assertEquals("USD", actionBar.getTabAt(2).getText());
        // No download for USD is made; its rows are the reverse of the EUR rates, where 1 /
        // 1.162791 ≈ 0.860 for buy, sell and average.
        waitForRow(2, "1 USD/EUR 0.860 0.860 0.860 0.00%");
    }

    @Test
    public void laterDownloadsMovePreviousHighAndLowAndReopenOnANewDay() throws Exception {
        // A temporary copy is used so the EUR line can be edited without touching the stub file.
        // The service is closed in finally so later tests aren't served this copy.
        Path table = Files.createTempFile("rates", ".tsv");
        Files.copy(Paths.get("stubs/rates/reference_rates.tsv"), table, StandardCopyOption.REPLACE_EXISTING);
        RateService moving = new RateService(table);
        moving.useAsProxy();
        try {
            TestHost.download(activity, "EUR");
            float first = database.getCurrencyPairByCurrencies("EUR", "USD").getAverageValue();
            // EUR goes from 0.86 to 0.8, so the EUR/USD average goes from 1/0.86 ≈ 1.162791 to
            // 1/0.8 = 1.25.
            moveEuro(table, "0.86", "0.8");
            TestHost.download(activity, "EUR");

            CurrencyPair pair = database.getCurrencyPairByCurrencies("EUR", "USD");
            assertEquals(1.25f, pair.getAverageValue(), 1e-5f);
            // On the same day, previous average, open and low keep the first download's value, and
            // high takes the new one.
            assertEquals(first, pair.getPreviousAverageValue(), 1e-6f);
            assertEquals(first, pair.getOpenValue(), 1e-6f);
            assertEquals(1.25f, pair.getHighValue(), 1e-5f);
            assertEquals(first, pair.getLowValue(), 1e-6f);
            // Change is stored as a fraction: 1.25 / 1.162791 ≈ 1.075, giving 0.075, shown as
            // 7.50%.
            assertEquals(0.075f, pair.getChangeInPercent(), 1e-5f);
            waitForRow(1, "1 EUR/USD 1.249 1.251 1.250 7.50%");
            // the reverse pair moved the other way
            assertEquals(-0.075f / 1.075f, database.getCurrencyPairByCurrencies("USD", "EUR").getChangeInPercent(), 1e-5f);
            assertEquals(-0.06f, database.getCurrencyPairByCurrencies("USD", "EUR").getChangeInValue(), 1e-5f);

            ContentValues yesterday = new ContentValues();
            yesterday.put("updateDateTime", System.currentTimeMillis() - 86400000L);
            // Moving every pair's updateDateTime a day back makes the next download start a new
            // day.
            activity.getContentResolver().update(ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR, yesterday, null, null);
            moveEuro(table, "0.8", "0.9");
            TestHost.download(activity, "EUR");
            pair = database.getCurrencyPairByCurrencies("EUR", "USD");
            // On the new day the previous average becomes 1.25, and open, high and low all restart
            // at the new average, 1/0.9.
            assertEquals(1.25f, pair.getPreviousAverageValue(), 1e-5f);
            assertEquals(pair.getAverageValue(), pair.getOpenValue(), 0f);
            assertEquals(pair.getAverageValue(), pair.getHighValue(), 0f);
            assertEquals(pair.getAverageValue(), pair.getLowValue(), 0f);
        } finally {
            moving.close();
        }
    }

    @Test
    public void downloadThatFailsKeepsTheUpdateTimeAndClearsUpdating() throws Exception {
        // A first download succeeds, so there is an update time that the failed download must
        // keep.
        TestHost.download(activity, "EUR");
        long updated = database.getCurrencyByName("EUR").getUpdateDateTime();
        Path table = Files.createTempFile("rates", ".tsv");
        // Removing the XAU line makes the EUR download fail.
        Files.write(table, new String(Files.readAllBytes(Paths.get("stubs/rates/reference_rates.tsv")))
                .replace("XAU\t0.00025\n", "").getBytes());
        RateService missing = new RateService(table);
        missing.useAsProxy();
        try {
            TestHost.download(activity, "EUR");
            Currency eur = database.getCurrencyByName("EUR");
            assertFalse(eur.isUpdating());
            assertEquals(updated, eur.getUpdateDateTime());
        } finally {
            missing.close();
        }
    }

    @Test
    public void addCurrencyOffersOnlyUnusedOnesAndDownloadsThePickedOne() throws Exception {
        TestHost.clickMenu(activity, R.id.menu_rates_add_currency);
        AlertDialog dialog = TestHost.latestDialog();
        Spinner currencies = dialog.findViewById(R.id.spinner_add_rates_currencies);
        // 34 entries: EUR is already used, so it is left out.
        assertEquals(34, currencies.getAdapter().getCount());
        for (int i = 0; i < currencies.getAdapter().getCount(); i++) {
            assertFalse("EUR".equals(currencies.getAdapter().getItem(i)));
        }
        // 33 is the last entry, which is expected to be ZAR.
        currencies.setSelection(33);
        TestHost.waitUntil(() -> true);
        assertEquals("ZAR", currencies.getSelectedItem());
        TestHost.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);

        // Both the new tab and a finished ZAR download are awaited, because the rows below need
        // the rates.
        TestHost.waitUntil(() -> actionBar.getTabCount() == 3 && database.getCurrencyByName("ZAR").getUpdateDateTime() > 0);
        assertEquals("ZAR", actionBar.getTabAt(2).getText());
        waitForRow(2, "100 ZAR/USD 5.711 5.717 5.714 0.00%");
    }

    @Test
    public void refreshDownloadsThePageOrSaysOffline() throws Exception {
        // Refresh works on the selected page, so the EUR tab is selected first.
        actionBar.setSelectedNavigationItem(1);
        TestHost.clickMenu(activity, R.id.menu_rates_refresh);
        TestHost.waitForDownloads();
        waitForRow(1, "1 EUR/USD 1.162 1.163 1.163 0.00%");

        // Without an active network, refresh only shows a toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestHost.clickMenu(activity, R.id.menu_rates_refresh);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invertRatesFlipsThePage() throws Exception {
        TestHost.download(activity, "EUR");
        actionBar.setSelectedNavigationItem(1);
        TestHost.waitUntil(() -> true);
        TestHost.clickMenu(activity, R.id.menu_rates_inverse_rates);
        TestHost.waitUntil(() -> rowsOfTab(1).contains("1 USD/EUR 0.860 0.860 0.860 0.00%"));
        // Inverting the page also stores the flag on the currency.
        assertTrue(database.getCurrencyByName("EUR").isInverted());
    }

    @Test
    public void removeCurrencyAsksThenDropsTheTabButNotFavourites() throws Exception {
        actionBar.setSelectedNavigationItem(0);
        TestHost.waitUntil(() -> true);
        TestHost.clickMenu(activity, R.id.menu_rates_remove_currency);
        // On the favourites tab the remove menu only shows a toast and asks nothing.
        assertEquals("Favourites can't be removed", ShadowToast.getTextOfLatestToast());

        actionBar.setSelectedNavigationItem(1);
        TestHost.waitUntil(() -> true);
        TestHost.clickMenu(activity, R.id.menu_rates_remove_currency);
        AlertDialog dialog = TestHost.latestDialog();
        assertEquals("Remove this currency from the rates?", shadowOf(dialog).getMessage());
        TestHost.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        // After the confirmation only the favourites tab remains.
        TestHost.waitUntil(() -> actionBar.getTabCount() == 1);
        assertFalse(database.getCurrencyByName("EUR").isUsed());
    }

    @Test
    public void rowMenusMakeAnAlarmAndKeepFavourites() throws Exception {
        TestHost.download(activity, "EUR");
        waitForRow(1, "1 EUR/USD 1.162 1.163 1.163 0.00%");
        ListView rates = listOfTab(1);
        // The row's position is looked up by its text, so the test doesn't depend on the row
        // order.
        int eurUsd = TestHost.rows(rates).indexOf("1 EUR/USD 1.162 1.163 1.163 0.00%");
        CurrencyPair pair = database.getCurrencyPairByCurrencies("EUR", "USD");

        TestHost.contextMenu(rates, eurUsd, R.id.menu_context_rate_new_alarm);
        AlertDialog dialog = TestHost.latestDialog();
        assertEquals("EUR/USD", ((TextView) dialog.findViewById(R.id.text_new_alarm_currency_pair)).getText().toString());
        // The dialog shows the last average rate at three decimals.
        assertEquals("1 EUR = 1.163 USD", ((TextView) dialog.findViewById(R.id.text_new_alarm_last_rate)).getText().toString());
        ((Spinner) dialog.findViewById(R.id.spinner_new_alarm_comparison_type)).setSelection(Alarm.AlarmComparisonType.LESS);
        ((TextView) dialog.findViewById(R.id.edit_new_alarm_value)).setText("1.1");
        TestHost.waitUntil(() -> true);
        TestHost.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        Alarm alarm = database.getLastAlarm();
        assertEquals(pair.getId(), alarm.getIdCurrencyPair());
        assertEquals("EUR/USD", alarm.getCurrencyPairName());
        // The rate type isn't set in the dialog, so AVERAGE is the default, and the new alarm is
        // stored as used.
        assertEquals(Alarm.AlarmRateType.AVERAGE, alarm.getAlarmRateType());
        assertEquals(Alarm.AlarmComparisonType.LESS, alarm.getAlarmComparisonType());
        assertEquals(1.1f, alarm.getValue(), 0f);
        assertTrue(alarm.isUsed());

        TestHost.contextMenu(rates, eurUsd, R.id.menu_context_rate_favourite);
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        // The favourites tab then holds exactly this pair.
        TestHost.waitUntil(() -> rowsOfTab(0).equals(java.util.Arrays.asList("1 EUR/USD 1.162 1.163 1.163 0.00%")));

        ListView favourites = listOfTab(0);
        // Inverting a favourite row flips it to USD/EUR in place, and a new alarm made from it
        // shows the reversed rate.
        TestHost.contextMenu(favourites, 0, R.id.menu_context_rate_inverse_rate);
        TestHost.waitUntil(() -> rowsOfTab(0).equals(java.util.Arrays.asList("1 USD/EUR 0.860 0.860 0.860 0.00%")));
        TestHost.contextMenu(listOfTab(0), 0, R.id.menu_context_rate_new_alarm);
        dialog = TestHost.latestDialog();
        assertEquals("1 USD = 0.860 EUR", ((TextView) dialog.findViewById(R.id.text_new_alarm_last_rate)).getText().toString());
        dialog.dismiss();

        // The same menu entry on a favourite removes it, leaving the tab empty.
        TestHost.contextMenu(listOfTab(0), 0, R.id.menu_context_rate_favourite);
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        TestHost.waitUntil(() -> rowsOfTab(0).isEmpty());
        assertFalse(database.getCurrencyPairById(pair.getId()).isFavourite());
    }

    @Test
    public void tappedRateOpensItsDetailsWithTheirMenu() throws Exception {
        TestHost.download(activity, "EUR");
        waitForRow(1, "1 EUR/USD 1.162 1.163 1.163 0.00%");
        ListView rates = listOfTab(1);
        TestHost.click(rates, TestHost.rows(rates).indexOf("1 EUR/USD 1.162 1.163 1.163 0.00%"));
        // Tapping a row starts RateDetailsActivity. That activity is then built from the same
        // intent, because Robolectric doesn't start it by itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RateDetailsActivity.class.getName(), intent.getComponent().getClassName());

        RateDetailsActivity details = Robolectric.buildActivity(RateDetailsActivity.class, intent).setup().get();
        assertEquals("EUR/USD", text(details, R.id.text_rate_details_currency_pair_name));
        // Details show six decimals.
        assertEquals("1 EUR = 1.162791 USD", text(details, R.id.text_rate_details_average_value));
        assertEquals("1.162209", text(details, R.id.text_rate_details_buy_value));
        assertEquals("1.163372", text(details, R.id.text_rate_details_sell_value));
        // Spread is sell minus buy: 1.163372 − 1.162209 = 0.001163.
        assertEquals("0.001163", text(details, R.id.text_rate_details_spread));
        assertEquals("1.162791", text(details, R.id.text_rate_details_open_value));
        assertEquals("1.162791", text(details, R.id.text_rate_details_high_value));
        assertEquals("1.162791", text(details, R.id.text_rate_details_low_value));
        assertEquals("0.00%", text(details, R.id.text_rate_details_change_in_percent));
        // Change in value is shown with a sign even when it is zero.
        assertEquals("+0.000000", text(details, R.id.text_rate_details_change_in_value));

        TestHost.clickMenu(details, R.id.menu_rate_details_favourite);
        android.view.MenuItem favourite = shadowOf(details).getOptionsMenu().findItem(R.id.menu_rate_details_favourite);
        // The favourite menu item's title and icon switch once the pair is a favourite.
        assertEquals("Remove from favourites", favourite.getTitle().toString());
        assertEquals(R.drawable.ic_favourite_on_light, shadowOf(favourite.getIcon()).getCreatedFromResId());
        assertTrue(database.getCurrencyPairByCurrencies("EUR", "USD").isFavourite());

        TestHost.clickMenu(details, R.id.menu_rate_details_inverse_rate);
        assertEquals("USD/EUR", text(details, R.id.text_rate_details_currency_pair_name));
        // Inverting in details shows 1 / 1.162791 = 0.860000.
        assertEquals("1 USD = 0.860000 EUR", text(details, R.id.text_rate_details_average_value));

        TestHost.clickMenu(details, R.id.menu_rate_details_new_alarm);
        AlertDialog dialog = TestHost.latestDialog();
        assertEquals("USD/EUR", ((TextView) dialog.findViewById(R.id.text_new_alarm_currency_pair)).getText().toString());
        assertTrue(TestHost.isReleasedWhenClosed(RateDetailsActivity.class, intent));
    }

    /**
     * Only a whole EUR line with the exact old value is replaced. If "from" isn't there, the file
     * stays the same and nothing reports it.
     */
    private static void moveEuro(Path table, String from, String to) throws java.io.IOException {
        Files.write(table, new String(Files.readAllBytes(table)).replace("EUR\t" + from + "\n", "EUR\t" + to + "\n").getBytes());
    }

    /**
     * Waits for the row and, on timeout, fails with the rows that were actually shown.
     */
    private void waitForRow(int tab, String row) throws InterruptedException {
        try {
            TestHost.waitUntil(() -> rowsOfTab(tab).contains(row));
        } catch (AssertionError e) {
            throw new AssertionError(row + " not in " + rowsOfTab(tab));
        }
    }

    /**
     * Selecting the tab is a side effect, so every rowsOfTab call also switches the shown tab.
     */
    private ListView listOfTab(int tab) throws InterruptedException {
        actionBar.setSelectedNavigationItem(tab);
        return TestHost.shownList(activity, R.id.list_rates);
    }

    /**
     * InterruptedException is wrapped so this can be called inside waitUntil conditions.
     */
    private List<String> rowsOfTab(int tab) {
        try {
            return TestHost.rows(listOfTab(tab));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
