/*
 * Robolectric tests of the converter and the settings screen, run against the main activity after
 * TestHost downloads EUR rates. The converter test checks amounts against the stored buy and
 * average rates, a swap, and a pair with no rate until it is downloaded. The settings test changes
 * each kind of preference and reads the result through ReaderPreference. It ends by checking that
 * the chosen default currency and precision reach the converter.
 */
package skw.android.apps.finance.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import skw.android.apps.finance.forexalarm.activity.NewAlarmActivity;
import skw.android.apps.finance.forexalarm.fragment.SettingsFragment;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

/**
 * The converter and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterSettingsTest {

    private ForexAlarmMainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        activity = TestHost.startMain();
        TestHost.download(activity, "EUR");
    }

    @Test
    public void converterUsesTheStoredBuyOrAverageRate() throws Exception {
        // Drawer position 3 is the converter, which opens on EUR to AUD.
        TestHost.openDrawerItem(activity, 3);
        assertEquals("Converter", activity.getActionBar().getTitle().toString());
        TestHost.waitUntil(() -> activity.findViewById(R.id.edit_converter_base_value) != null);
        assertEquals("EUR", selected(R.id.spinner_converter_base_currencies));
        assertEquals("AUD", selected(R.id.spinner_converter_quote_currencies));

        // 100 EUR at the buy rate gives 176.656 AUD, though the rate label rounds to 1.767.
        // Ticking average gives 176.744, so the average rate is 1.76744.
        typeAmount("100");
        assertEquals("1 EUR = 1.767 AUD", text(R.id.text_converter_last_rate));
        assertEquals("176.656", text(R.id.edit_converter_quote_value));
        activity.findViewById(R.id.check_converter_is_average).performClick();
        assertEquals("176.744", text(R.id.edit_converter_quote_value));

        // An amount of only a point is not a number, and the quote must keep its last value.
        typeAmount(".");
        assertEquals("176.744", text(R.id.edit_converter_quote_value));

        // After the swap, with average still ticked, 10 AUD gives 10 / 1.76744 = 5.658 EUR.
        activity.findViewById(R.id.button_converter_swap_currencies).performClick();
        TestHost.waitUntil(() -> "EUR".equals(selected(R.id.spinner_converter_quote_currencies)));
        assertEquals("AUD", selected(R.id.spinner_converter_base_currencies));
        typeAmount("10");
        assertEquals("1 AUD = 0.566 EUR", text(R.id.text_converter_last_rate));
        assertEquals("5.658", text(R.id.edit_converter_quote_value));

        ((Spinner) activity.findViewById(R.id.spinner_converter_quote_currencies)).setSelection(0);
        // Position 0 is BGN, and no AUD-based rate has been downloaded yet, so both the rate and
        // the result show "-".
        TestHost.waitUntil(() -> "BGN".equals(selected(R.id.spinner_converter_quote_currencies)));
        assertEquals("-", text(R.id.text_converter_last_rate));
        assertEquals("-", text(R.id.edit_converter_quote_value));

        // After the AUD download, the refresh menu fills in the pair: 1 AUD = 1.105 BGN.
        TestHost.download(activity, "AUD");
        TestHost.clickMenu(activity, R.id.menu_converter_refresh);
        assertEquals("1 AUD = 1.105 BGN", text(R.id.text_converter_last_rate));
    }

    @Test
    public void settingsStoreWhatTheAppReads() throws Exception {
        // Drawer position 6 is settings; the fragment is found by the tag equal to its class's
        // simple name.
        TestHost.openDrawerItem(activity, 6);
        assertEquals("Settings", activity.getActionBar().getTitle().toString());
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.class.getSimpleName());
        TestHost.waitUntil(() -> settings.getView() != null);
        ReaderPreference reader = new ReaderPreference(activity);

        // These are the summaries before anything is changed.
        assertEquals("Dark", summary(settings, R.string.theme_key));
        assertEquals("Automatic", summary(settings, R.string.tablet_mode_key));
        assertEquals("Every 5 min", summary(settings, R.string.connections_frequency_key));
        assertEquals("Default (None)", summary(settings, R.string.default_more_than_ringtone_key));

        // The decimal precision picker runs from 1 to 6, and choosing 5 both stores 5 and changes
        // the summary.
        click(settings, R.string.decimal_precision_key);
        AlertDialog dialog = (AlertDialog) ((DialogPreference) preference(settings, R.string.decimal_precision_key)).getDialog();
        NumberPicker picker = dialog.findViewById(R.id.pref_num_picker);
        assertEquals(1, picker.getMinValue());
        assertEquals(6, picker.getMaxValue());
        picker.setValue(5);
        TestHost.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, reader.getDecimalPrecision());
        assertEquals("Decimal places: 5", summary(settings, R.string.decimal_precision_key));

        // The default currency list offers 35 entries, and position 32 is USD.
        click(settings, R.string.default_currency_key);
        AlertDialog currencies = TestHost.latestDialog();
        assertEquals(35, shadowOf(currencies).getAdapter().getCount());
        shadowOf(currencies).clickOnItem(32);
        TestHost.waitUntil(() -> true);
        assertEquals("USD", reader.getCurrency());
        assertEquals("USD", summary(settings, R.string.default_currency_key));

        // The less-than ringtone is chosen through the system picker, which the preference starts
        // for a result on the activity.
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        TestHost.registerRingtone(activity, picked);
        click(settings, R.string.default_less_than_ringtone_key);
        ShadowActivity.IntentForResult picker2 = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker2.intent.getAction());
        shadowOf(activity).receiveResult(picker2.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), reader.getLessThanRingtone());
        // the host has no media store, so the title is the item's number
        assertEquals("7", summary(settings, R.string.default_less_than_ringtone_key));
        // "Silent" stores no ringtone, which neither the summary nor the new alarm form can open
        click(settings, R.string.default_more_than_ringtone_key);
        // A null URI is delivered to the activity; the empty stored string shows the result
        // reached the preference through the fragment.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
        assertEquals("", reader.getMoreThanRingtone());
        assertNull(preference(settings, R.string.default_more_than_ringtone_key).getSummary());
        NewAlarmActivity form = Robolectric.buildActivity(NewAlarmActivity.class).setup().get();
        assertEquals("", ((TextView) form.findViewById(R.id.text_new_alarm_ringtone)).getText().toString());

        // Back on the converter the base is now the default USD, position 9 is EUR, and the rate
        // shows five places from the precision chosen above: 0.85957.
        TestHost.openDrawerItem(activity, 3);
        TestHost.waitUntil(() -> "USD".equals(selected(R.id.spinner_converter_base_currencies)));
        ((Spinner) activity.findViewById(R.id.spinner_converter_quote_currencies)).setSelection(9);
        TestHost.waitUntil(() -> "EUR".equals(selected(R.id.spinner_converter_quote_currencies)));
        assertEquals("1 USD = 0.85957 EUR", text(R.id.text_converter_last_rate));
    }

    /**
     * Setting the text runs the field's text watchers as typing would, and the wait lets the
     * update finish.
     */
    private void typeAmount(String amount) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.edit_converter_base_value)).setText(amount);
        TestHost.waitUntil(() -> true);
    }

    private static Preference preference(SettingsFragment settings, int key) {
        return settings.findPreference(settings.getString(key));
    }

    private static String summary(SettingsFragment settings, int key) {
        return String.valueOf(preference(settings, key).getSummary());
    }

    /**
     * Finds the preference's row by identity in the list adapter and clicks it as a tap would; the
     * test fails if the preference has no row.
     */
    private static void click(SettingsFragment settings, int key) throws InterruptedException {
        ListView list = (ListView) settings.getView();
        Preference preference = preference(settings, key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                TestHost.waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no preference " + preference.getKey());
    }

    /**
     * Gives null when the spinner has no selection, so waits on it can start before its adapter
     * fills.
     */
    private String selected(int id) {
        Object item = ((Spinner) activity.findViewById(id)).getSelectedItem();
        return item == null ? null : item.toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
