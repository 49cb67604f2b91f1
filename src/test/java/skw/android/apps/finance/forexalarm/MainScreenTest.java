/*
 * Robolectric tests of ForexAlarmMainActivity, mostly through TestHost helpers that start it, open
 * drawer entries and read dialogs. They cover the screen and action bar each drawer entry sets up,
 * theme switching that recreates the activity, and ad removal through the billing stubs. They also
 * cover the rate dialog, driven by the launch count and install date in ReaderPreference, and
 * leaving with a double back press. ReaderPreference values persist across the several startMain
 * calls inside one test.
 */
package skw.android.apps.finance.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import skw.android.apps.finance.forexalarm.fragment.AlarmMainFragment;
import skw.android.apps.finance.forexalarm.fragment.ConverterMainFragment;
import skw.android.apps.finance.forexalarm.fragment.RateMainFragment;
import skw.android.apps.finance.forexalarm.fragment.SettingsFragment;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

/**
 * The main screen: drawer, theme, ads, the rate-this-app dialog and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // This gives the default store, which refuses purchases. Tests that need a paying store
        // call TestHost.setUp again with PaidBillingService before starting the activity.
        TestHost.setUp();
    }

    @Test
    public void drawerEntriesShowTheirScreensAndSetTheActionBar() throws Exception {
        ForexAlarmMainActivity activity = TestHost.startMain();
        // Labels are joined with " | ", and the positions opened below index this list from 0.
        assertEquals("Forex | Rates | Alarms | Converter | Settings | Change theme | Settings | Turn off ads",
                TestHost.drawerLabels(activity));
        assertTrue(activity.findViewById(R.id.adview_admob).isShown());

        // Rates is checked last, so the tab navigation mode checked next belongs to it.
        check(activity, 2, "Alarms", R.drawable.ic_alarms_light, AlarmMainFragment.class);
        check(activity, 3, "Converter", R.drawable.ic_converter_light, ConverterMainFragment.class);
        check(activity, 6, "Settings", R.drawable.ic_settings_light, SettingsFragment.class);
        check(activity, 1, "Rates", R.drawable.ic_rates_light, RateMainFragment.class);
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, activity.getActionBar().getNavigationMode());
        // The tabs appear asynchronously, so the test waits for two of them.
        TestHost.waitUntil(() -> activity.getActionBar().getTabCount() == 2);
    }

    @Test
    public void changeThemeRecreatesTheScreenInTheOtherTheme() throws Exception {
        // The activity is built through a controller because controller.get() returns the
        // recreated instance after a theme change.
        ActivityController<ForexAlarmMainActivity> controller =
                Robolectric.buildActivity(ForexAlarmMainActivity.class).setup();
        // The starting theme gives white drawer text. The first switch records "light" and gives
        // black text and the dark icon variants.
        assertEquals(Color.WHITE, drawerItemText(controller.get()).getCurrentTextColor());

        TestHost.openDrawerItem(controller.get(), 5);
        assertEquals("light", new ReaderPreference(controller.get()).getTheme());
        ForexAlarmMainActivity recreated = controller.get();
        assertEquals(Color.BLACK, drawerItemText(recreated).getCurrentTextColor());
        // The icon sits in the same drawer row as the text, so it is looked up from the text
        // view's parent.
        ImageView icon = (ImageView) ((View) drawerItemText(recreated).getParent()).findViewById(R.id.image_drawer_item_icon);
        assertEquals(R.drawable.ic_rates_dark, shadowOf(icon.getDrawable()).getCreatedFromResId());

        TestHost.openDrawerItem(recreated, 5);
        assertEquals("dark", new ReaderPreference(controller.get()).getTheme());
    }

    @Test
    public void turnOffAdsIsRefusedByAnUnpaidStore() throws Exception {
        ForexAlarmMainActivity activity = TestHost.startMain();
        // Position 7 is "Turn off ads". With the refusing store no purchase screen is started, the
        // ads stay, and the screen stays on Rates.
        TestHost.openDrawerItem(activity, 7);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.findViewById(R.id.adview_admob).isShown());
        assertFalse(new ReaderPreference(activity).isTurnOffAds());
        assertEquals("Rates", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void aPurchaseWithTheSentPayloadTurnsAdsOff() throws Exception {
        // With owned false the buy request succeeds, but nothing is owned when the activity
        // starts.
        TestHost.setUp(new PaidBillingService(false));
        ForexAlarmMainActivity activity = TestHost.startMain();
        TestHost.openDrawerItem(activity, 7);
        // 1001 is the request code the purchase screen is started with, and the results below are
        // fed back under it.
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // A developerPayload that doesn't match the one sent is rejected with a toast, and the ads
        // stay.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"developerPayload\":\"other\"}"));
        assertEquals("Billing failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.adview_admob).isShown());

        // A matching payload with the turn_off_ads product hides the ad view and removes the "Turn
        // off ads" drawer entry at once.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"turn_off_ads\",\"developerPayload\":\"DEVELOPER_PAYLOAD_PLACEHOLDER\"}"));
        assertEquals("No ads!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.adview_admob).isShown());
        assertEquals("Forex | Rates | Alarms | Converter | Settings | Change theme | Settings", TestHost.drawerLabels(activity));
    }

    @Test
    public void anOwnedPurchaseFoundByTheStoreTurnsAdsOffFromTheNextStart() throws Exception {
        // With owned true the store lists turn_off_ads. The first start only records the
        // preference; the ad view is checked from the next start on.
        TestHost.setUp(new PaidBillingService(true));
        ForexAlarmMainActivity first = TestHost.startMain();
        assertTrue(new ReaderPreference(first).isTurnOffAds());

        ForexAlarmMainActivity next = TestHost.startMain();
        assertFalse(next.findViewById(R.id.adview_admob).isShown());
        assertEquals("Forex | Rates | Alarms | Converter | Settings | Change theme | Settings", TestHost.drawerLabels(next));
    }

    @Test
    public void rateDialogComesAfterTenLaunchesOrTwoDays() throws Exception {
        ReaderPreference reader = new ReaderPreference(org.robolectric.RuntimeEnvironment.getApplication());
        reader.setInstallDate(System.currentTimeMillis());
        // With 8 launches stored and the install date set to now, the first start shows no dialog
        // and the second one does.
        reader.setLaunchTimes(8);
        TestHost.startMain();
        assertNull(ShadowDialog.getLatestDialog());

        TestHost.startMain();
        AlertDialog dialog = TestHost.latestDialog();
        assertEquals("Rate Forex Alarm", shadowOf(dialog).getTitle());
        // The negative button stops the dialog for good by clearing rateNeeded.
        TestHost.clickButton(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(reader.isRateNeeded());

        // The reset makes latestDialog return the dialog of the next start and not the earlier
        // one.
        ShadowDialog.reset();
        reader.setRateNeeded(true);
        reader.setLaunchTimes(0);
        // Zero launches but an install date three days back is past the two-day limit, so the
        // dialog shows again.
        reader.setInstallDate(System.currentTimeMillis() - Duration.ofDays(3).toMillis());
        TestHost.startMain();
        // The neutral button restarts both counters at 0 and keeps rateNeeded true.
        TestHost.clickButton(TestHost.latestDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, reader.getLaunchTimes());
        assertEquals(0, reader.getInstallDate());
        assertTrue(reader.isRateNeeded());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        ForexAlarmMainActivity activity = TestHost.startMain();
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 2.1 seconds is past the two-second window, so the next back press only shows the toast
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens a drawer entry and checks the action bar title, the home icon's resource, the fragment
     * in content_frame and, except for Rates, which uses tabs, the standard navigation mode.
     */
    private static void check(ForexAlarmMainActivity activity, int position, String title, int icon,
                              Class<?> screen) throws InterruptedException {
        TestHost.openDrawerItem(activity, position);
        assertEquals(title, activity.getActionBar().getTitle().toString());
        // The home icon is looked up in the window's decor view under android.R.id.home.
        ImageView home = activity.getWindow().getDecorView().findViewById(android.R.id.home);
        assertEquals(icon, shadowOf(home.getDrawable()).getCreatedFromResId());
        if (position != 1) {
            assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getActionBar().getNavigationMode());
        }
        assertTrue(screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
    }

    /**
     * Row 1 (Rates) is built freshly from the adapter, so its text colour reflects the theme in
     * use.
     */
    private static TextView drawerItemText(ForexAlarmMainActivity activity) {
        ListView drawer = activity.findViewById(R.id.menu_drawer);
        return drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.text_drawer_item_name);
    }
}
