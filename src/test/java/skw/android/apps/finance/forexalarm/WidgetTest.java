/*
 * Robolectric tests that add each widget size through the AppWidgetManager shadow, drive its
 * configure activity to pick EUR/USD (swapped when asked), and read back the texts the provider
 * puts on the widget's view. Each test first sets up the application through TestHost and
 * downloads rates for EUR, and the expected figures depend on those rates. The tests check three
 * things: configuring sets the currency's widget flag and stores the pair id in default
 * preferences, an update broadcast redraws only configured widgets using the decimal-precision
 * preference, and a delete broadcast clears the flag again.
 */
package skw.android.apps.finance.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.widget.WidgetConfigure;
import skw.android.apps.finance.forexalarm.widget.WidgetLargeConfigure;
import skw.android.apps.finance.forexalarm.widget.WidgetLargeProvider;
import skw.android.apps.finance.forexalarm.widget.WidgetSmallConfigure;
import skw.android.apps.finance.forexalarm.widget.WidgetSmallProvider;
import skw.android.apps.finance.forexalarm.widget.WidgetWideConfigure;
import skw.android.apps.finance.forexalarm.widget.WidgetWideProvider;

/**
 * Home-screen widgets, started as a widget host starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Reassigned in setUp before every test, so no test sees another's application, manager or
     * database handle.
     */
    private Application application;
    private AppWidgetManager widgets;
    private DatabaseManager database;

    @Before
    public void setUp() throws Exception {
        application = TestHost.setUp();
        widgets = AppWidgetManager.getInstance(application);
        database = DatabaseManager.getInstance(application);
        // Runs before any widget is configured, so the configure spinners and the widget texts
        // have rates to work with.
        TestHost.download(application, "EUR");
    }

    @Test
    public void eachSizeIsConfiguredWithThePickedPair() throws Exception {
        // Swapped, so the pair reads USD/EUR: 0.860 is about 1/1.163 (0.8598), the EUR/USD average
        // asserted below, shown with three decimals.
        int small = configure(WidgetSmallProvider.class, R.layout.widget_small, WidgetSmallConfigure.class, true);
        assertEquals("USD/EUR", text(small, R.id.text_widget_currency_pair_name));
        assertEquals("0.860", text(small, R.id.text_widget_average_value));

        int wide = configure(WidgetWideProvider.class, R.layout.widget_wide, WidgetWideConfigure.class, false);
        assertEquals("EUR/USD", text(wide, R.id.text_widget_currency_pair_name));
        assertEquals("1", text(wide, R.id.text_widget_relative_number));
        assertEquals("0.00%", text(wide, R.id.text_widget_change_value));

        int large = configure(WidgetLargeProvider.class, R.layout.widget_large, WidgetLargeConfigure.class, false);
        assertEquals("1.163", text(large, R.id.text_widget_average_value));
        // Buy lies below the 1.163 average and sell matches it at this precision.
        assertEquals("1.162", text(large, R.id.text_widget_buy_value));
        assertEquals("1.163", text(large, R.id.text_widget_sell_value));

        // The pair is looked up as EUR/USD, matching the last configured widget, which was not
        // swapped.
        CurrencyPair pair = database.getCurrencyPairByCurrencies("EUR", "USD");
        assertTrue(database.getCurrencyById(pair.getCurrencyId()).isWidget());
        // The pair id is stored under "id" followed by the widget id; -1 marks a missing key.
        assertEquals(pair.getId(), PreferenceManager.getDefaultSharedPreferences(application).getInt("id" + large, -1));
    }

    @Test
    public void updateRebuildsConfiguredWidgetsWithThePreferredPrecision() throws Exception {
        int configured = configure(WidgetWideProvider.class, R.layout.widget_wide, WidgetWideConfigure.class, true);
        // Added without running the configure activity, so no pair is stored for this id.
        int unconfigured = shadowOf(widgets).createWidget(WidgetWideProvider.class, R.layout.widget_wide);
        // commit writes the precision synchronously, so the provider reads 5 when the broadcast
        // arrives.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putInt(application.getString(R.string.decimal_precision_key), 5).commit();

        application.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(application, WidgetWideProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { configured, unconfigured }));
        // Polled rather than asserted at once; 0.86000 is the same 0.860 value as above, now with
        // five decimals.
        TestHost.waitUntil(() -> "0.86000".equals(text(configured, R.id.text_widget_average_value)));
        assertEquals("USD/EUR", text(configured, R.id.text_widget_currency_pair_name));
        // The id with no stored pair keeps an empty name text instead of taking the other widget's
        // pair.
        assertEquals("", text(unconfigured, R.id.text_widget_currency_pair_name));
    }

    @Test
    public void removingAWidgetClearsItsCurrencysFlag() throws Exception {
        int id = configure(WidgetLargeProvider.class, R.layout.widget_large, WidgetLargeConfigure.class, true);
        // The widget was swapped to USD/EUR, and USD is the currency whose flag this test follows.
        int usd = database.getCurrencyByName("USD").getId();
        assertTrue(database.getCurrencyById(usd).isWidget());

        application.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(application, WidgetLargeProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        TestHost.waitUntil(() -> !database.getCurrencyById(usd).isWidget());
    }

    /**
     * Adds a widget as the host does and configures it for EUR/USD, swapped when asked.
     */
    private int configure(Class<? extends AppWidgetProvider> provider, int layout,
                          Class<? extends WidgetConfigure> configure, boolean swap) throws Exception {
        // Binds a new widget id to the provider and layout, as a host does before it starts the
        // configure activity.
        int id = shadowOf(widgets).createWidget(provider, layout);
        // The configure action and widget id come in the launching intent; setup() takes the
        // activity through create, start and resume.
        WidgetConfigure activity = Robolectric.buildActivity(configure,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        select(activity.findViewById(R.id.spinner_widget_config_base_currencies), "EUR");
        select(activity.findViewById(R.id.spinner_widget_config_quote_currencies), "USD");
        if (swap) {
            activity.findViewById(R.id.button_widget_config_swap_currencies).performClick();
            // The swap is awaited until the base spinner shows USD, so "show" stores the swapped
            // pair.
            TestHost.waitUntil(() -> "USD".equals(
                    ((Spinner) activity.findViewById(R.id.spinner_widget_config_base_currencies)).getSelectedItem()));
        }
        activity.findViewById(R.id.button_widget_config_show).performClick();
        // The host keeps the widget only on RESULT_OK with the same id sent back, which is what
        // these three asserts check.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return id;
    }

    private static void select(Spinner spinner, String name) throws InterruptedException {
        TestHost.waitUntil(() -> true);
        // Items are compared with equals to the currency name, so the adapter is expected to hold
        // those names as strings.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (name.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                TestHost.waitUntil(() -> true);
                return;
            }
        }
        // A name missing from the spinner fails the test with that name, instead of configuring a
        // different pair.
        throw new AssertionError(name + " not offered");
    }

    private String text(int widgetId, int viewId) {
        // The view is rebuilt from the widget's current remote views at each call, so the texts
        // reflect the latest update.
        View view = shadowOf(widgets).getViewFor(widgetId);
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }
}
