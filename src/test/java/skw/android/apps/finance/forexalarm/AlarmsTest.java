/*
 * Robolectric tests that drive the alarm screens against the real DatabaseManager. setUp starts
 * the main activity and downloads EUR rates through TestHost. The tests then work the list, the
 * new alarm form and the details screen, and check both what the views show and what the database
 * holds. Steps that trigger loading are followed by TestHost.waitUntil, sometimes with a constant
 * true condition.
 */
package skw.android.apps.finance.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import skw.android.apps.finance.forexalarm.activity.AlarmDetailsActivity;
import skw.android.apps.finance.forexalarm.activity.NewAlarmActivity;
import skw.android.apps.finance.forexalarm.contentprovider.ForexAlarmContentProvider;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.Alarm;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

/**
 * The alarms list, the new alarm form and alarm details.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private ForexAlarmMainActivity activity;
    private DatabaseManager database;

    /**
     * The EUR download supplies the rates the assertions expect, such as 1 EUR = 1.767 AUD and 1
     * EUR = 1.163 USD.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        activity = TestHost.startMain();
        database = DatabaseManager.getInstance(activity);
        TestHost.download(activity, "EUR");
    }

    @Test
    public void listShowsAlarmsWithOnOffBoxesAndRemovesOnLongPress() throws Exception {
        // Drawer position 2 is the alarms screen, as the title check confirms, and the empty label
        // must be showing before any alarm exists.
        TestHost.openDrawerItem(activity, 2);
        assertEquals("Alarms", activity.getActionBar().getTitle().toString());
        TestHost.waitUntil(() -> activity.findViewById(R.id.label_alarms_empty).isShown());

        // The alarm is saved directly through the database, so the row appearing shows that the
        // list reloads after a change made elsewhere.
        Alarm alarm = TestHost.saveAlarm(database, "EUR", "USD", Alarm.AlarmComparisonType.MORE, 1.1f);
        ListView list = TestHost.shownList(activity, R.id.list_alarms);
        // A row reads pair, rate type label, comparison label and value: EUR/USD, Average rate,
        // more than, 1.1.
        assertEquals(Arrays.asList("EUR/USD Average rate more than 1.1"), TestHost.rows(list));
        assertFalse(activity.findViewById(R.id.label_alarms_empty).isShown());

        // getView builds a row from the adapter so its check box can be clicked without a layout
        // pass.
        View row = list.getAdapter().getView(0, null, list);
        CheckBox used = row.findViewById(R.id.check_alarm_item_is_used);
        assertTrue(used.isChecked());
        // Each click flips isUsed in the database, and turning it back on shows the "Alarm
        // activated" toast.
        used.performClick();
        assertFalse(database.getAlarmById(alarm.getId()).isUsed());
        used.performClick();
        assertTrue(database.getAlarmById(alarm.getId()).isUsed());
        assertEquals("Alarm activated", ShadowToast.getTextOfLatestToast());

        // The context menu's remove item opens a confirmation. Confirming deletes the alarm at
        // once, while the list empties only after its loader reloads.
        TestHost.contextMenu(list, 0, R.id.menu_context_alarm_remove);
        AlertDialog dialog = TestHost.latestDialog();
        assertEquals("Remove this alarm?", shadowOf(dialog).getMessage());
        TestHost.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        assertNull(database.getAlarmById(alarm.getId()));
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 0);
    }

    /**
     * A less-than ringtone is stored in the settings first, so that picking the LESS comparison
     * can be seen bringing it into the form.
     */
    @Test
    public void newAlarmFormSwapsCurrenciesPicksARingtoneAndSaves() throws Exception {
        Uri lessThan = Uri.parse("content://media/internal/audio/media/5");
        TestHost.registerRingtone(activity, lessThan);
        new ReaderPreference(activity).setLessThanRingtone(lessThan.toString());
        TestHost.openDrawerItem(activity, 2);
        TestHost.clickMenu(activity, R.id.menu_alarms_add);
        // The add menu starts NewAlarmActivity, which is then built here from the captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewAlarmActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NewAlarmActivity> controller = Robolectric.buildActivity(NewAlarmActivity.class, intent).setup();
        NewAlarmActivity form = controller.get();
        TestHost.waitUntil(() -> true);
        // With only EUR downloaded, the form opens on EUR/AUD with the stored rate rounded to
        // three places.
        assertEquals("EUR", selected(form, R.id.spinner_new_alarm_base_currencies));
        assertEquals("AUD", selected(form, R.id.spinner_new_alarm_quote_currencies));
        assertEquals("1 EUR = 1.767 AUD", text(form, R.id.text_new_alarm_last_rate));

        ((ImageButton) form.findViewById(R.id.button_new_alarm_swap_currencies)).performClick();
        // Swapping reverses both the pair and the rate: 1 / 1.767 ≈ 0.566, and the quote currency
        // label follows to EUR.
        TestHost.waitUntil(() -> "EUR".equals(selected(form, R.id.spinner_new_alarm_quote_currencies)));
        assertEquals("AUD", selected(form, R.id.spinner_new_alarm_base_currencies));
        assertEquals("1 AUD = 0.566 EUR", text(form, R.id.text_new_alarm_last_rate));
        assertEquals("EUR", text(form, R.id.text_new_alarm_quote_currency));

        ((Spinner) form.findViewById(R.id.spinner_new_alarm_rate_type)).setSelection(Alarm.AlarmRateType.SELL);
        ((Spinner) form.findViewById(R.id.spinner_new_alarm_comparison_type)).setSelection(Alarm.AlarmComparisonType.LESS);
        ((TextView) form.findViewById(R.id.edit_new_alarm_value)).setText("0.5");
        // SELL and LESS are used as spinner positions, so those constants double as the list
        // indexes.
        TestHost.waitUntil(() -> true);
        // the less-than comparison brings the less-than ringtone of the settings
        assertEquals("5", text(form, R.id.text_new_alarm_ringtone));

        // Registering the URI lets the ringtone open on the host, whose title for it is the item
        // number, 7.
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        TestHost.registerRingtone(form, picked);
        form.findViewById(R.id.button_new_alarm_ringtone).performClick();
        // The ringtone button must start the system picker for a result, and the test answers as
        // the picker would.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        // turning the screen keeps the picked ringtone, shown by its title
        NewAlarmActivity turned = controller.recreate().get();
        // recreate rebuilds the activity as a screen turn does, and the title shown afterwards
        // shows the picked ringtone was kept.
        TestHost.waitUntil(() -> true);
        assertEquals("7", text(turned, R.id.text_new_alarm_ringtone));

        ((TextView) turned.findViewById(R.id.edit_new_alarm_value)).setText("");
        // An empty value must block saving: a toast appears, no alarm is stored, and the form
        // stays open.
        TestHost.clickMenu(turned, R.id.menu_new_alarm_save);
        assertEquals("Please complete the information", ShadowToast.getTextOfLatestToast());
        assertNull(database.getLastAlarm());
        ((TextView) turned.findViewById(R.id.edit_new_alarm_value)).setText("0.5");
        TestHost.clickMenu(turned, R.id.menu_new_alarm_save);
        // The saved alarm must point to the AUD/EUR pair found by its currencies and keep SELL,
        // LESS, 0.5 and the picked URI as its ringtone name; the form then finishes.
        Alarm alarm = database.getLastAlarm();
        CurrencyPair pair = database.getCurrencyPairByCurrencies("AUD", "EUR");
        assertEquals(pair.getId(), alarm.getIdCurrencyPair());
        assertEquals("AUD/EUR", alarm.getCurrencyPairName());
        assertEquals(Alarm.AlarmRateType.SELL, alarm.getAlarmRateType());
        assertEquals(Alarm.AlarmComparisonType.LESS, alarm.getAlarmComparisonType());
        assertEquals(0.5f, alarm.getValue(), 0f);
        assertEquals(picked.toString(), alarm.getRingtoneName());
        assertTrue(turned.isFinishing());
    }

    /**
     * With the EUR/AUD pair deleted through the provider, the form still offers the currencies but
     * has no rate, shown as "-". Saving must then fail the same way an empty value does.
     */
    @Test
    public void savingAPairTheDatabaseLacksAsksToCompleteAndStoresNothing() throws Exception {
        CurrencyPair missing = database.getCurrencyPairByCurrencies("EUR", "AUD");
        activity.getContentResolver().delete(ForexAlarmContentProvider.CONTENT_URI_CURRENCY_PAIR,
                "_id = ?", new String[] { String.valueOf(missing.getId()) });
        // Built without an intent, the form starts from its defaults, EUR and AUD.
        NewAlarmActivity form = Robolectric.buildActivity(NewAlarmActivity.class).setup().get();
        TestHost.waitUntil(() -> "AUD".equals(selected(form, R.id.spinner_new_alarm_quote_currencies)));
        assertEquals("-", text(form, R.id.text_new_alarm_last_rate));

        TestHost.clickMenu(form, R.id.menu_new_alarm_save);
        assertEquals("Please complete the information", ShadowToast.getTextOfLatestToast());
        assertNull(database.getLastAlarm());
        assertFalse(form.isFinishing());
    }

    @Test
    public void detailsEditTheAlarmInPlaceOrRemoveIt() throws Exception {
        // The details screen must show this LESS alarm at 1.1 and then update it in place.
        Alarm alarm = TestHost.saveAlarm(database, "EUR", "USD", Alarm.AlarmComparisonType.LESS, 1.1f);
        TestHost.openDrawerItem(activity, 2);
        ListView list = TestHost.shownList(activity, R.id.list_alarms);
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 1);
        // A click on the row starts AlarmDetailsActivity through an intent carrying the alarm.
        TestHost.click(list, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmDetailsActivity.class.getName(), intent.getComponent().getClassName());

        AlarmDetailsActivity details = Robolectric.buildActivity(AlarmDetailsActivity.class, intent).setup().get();
        TestHost.waitUntil(() -> "USD".equals(selected(details, R.id.spinner_alarm_details_quote_currencies)));
        assertEquals("EUR", selected(details, R.id.spinner_alarm_details_base_currencies));
        assertEquals("less than", selected(details, R.id.spinner_alarm_details_comparison_type));
        assertEquals("1.1", text(details, R.id.edit_alarm_details_value));
        // 1.163 is the stored EUR/USD rate from the setUp download.
        assertEquals("1 EUR = 1.163 USD", text(details, R.id.text_alarm_details_last_rate));

        ((TextView) details.findViewById(R.id.edit_alarm_details_value)).setText("1.2");
        // Saving must update the same row: one alarm with the same id, the new value 1.2 and the
        // unchanged LESS comparison.
        TestHost.clickMenu(details, R.id.menu_alarm_details_save);
        List<Alarm> alarms = database.getAllAlarms();
        assertEquals(1, alarms.size());
        assertEquals(alarm.getId(), alarms.get(0).getId());
        assertEquals(1.2f, alarms.get(0).getValue(), 0f);
        assertEquals(Alarm.AlarmComparisonType.LESS, alarms.get(0).getAlarmComparisonType());
        assertTrue(details.isFinishing());

        // After checking that the first screen is released on closing, a second one is built from
        // the same intent. Its remove item, once confirmed, must delete the alarm and finish the
        // screen.
        assertTrue(TestHost.isReleasedWhenClosed(AlarmDetailsActivity.class, intent));
        AlarmDetailsActivity again = Robolectric.buildActivity(AlarmDetailsActivity.class, intent).setup().get();
        TestHost.clickMenu(again, R.id.menu_alarm_details_remove);
        TestHost.clickButton(TestHost.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(database.getAlarmById(alarm.getId()));
        assertTrue(again.isFinishing());
    }

    /**
     * Gives null when the spinner has no selection, so a waitUntil on it can run before the
     * adapter fills.
     */
    private static String selected(Activity activity, int id) {
        Object item = ((Spinner) activity.findViewById(id)).getSelectedItem();
        return item == null ? null : item.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
