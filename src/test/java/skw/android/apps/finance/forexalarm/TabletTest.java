/*
 * Runs the main screen with large-screen qualifiers. There a list screen holds its details, or the
 * new-alarm form, as a child fragment in a pane. setUp resets host state, starts the main activity
 * once its tabs are loaded and downloads EUR rates. The tests open screens through the drawer or
 * the tabs. They read the fragment in content_frame and its child pane through screen, pane and
 * pairInPane, polling with waitUntil. They check that tapping rows, saving, adding and removing
 * alarms change the pane without starting an activity. They also check that the landscape layout
 * works without a DrawerLayout and that turning to portrait restores it.
 */
package skw.android.apps.finance.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.Alarm;
import skw.android.apps.finance.forexalarm.fragment.AlarmDetailsFragment;
import skw.android.apps.finance.forexalarm.fragment.AlarmMainFragment;
import skw.android.apps.finance.forexalarm.fragment.ConverterMainFragment;
import skw.android.apps.finance.forexalarm.fragment.NewAlarmFragment;
import skw.android.apps.finance.forexalarm.fragment.RateMainFragment;
import skw.android.apps.finance.forexalarm.fragment.SettingsFragment;

/**
 * Large screens: details open in a pane beside the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-port")
public class TabletTest {

    private ForexAlarmMainActivity activity;
    private DatabaseManager database;

    @Before
    public void setUp() throws Exception {
        // Must come before startMain, since it clears the static singletons and drawer flags the
        // activity reads.
        TestHost.setUp();
        activity = TestHost.startMain();
        database = DatabaseManager.getInstance(activity);
        // Downloaded after the activity starts, so its lists pick up the stored rates.
        TestHost.download(activity, "EUR");
    }

    @Test
    public void ratesShowTheRememberedOrTappedRowsDetailsInThePane() throws Exception {
        activity.getActionBar().setSelectedNavigationItem(1);
        // Before any tap, the pane already shows EUR/AUD.
        TestHost.waitUntil(() -> "EUR/AUD".equals(pairInPane(RateMainFragment.class)));

        ListView rates = TestHost.shownList(activity, R.id.list_rates);
        // Rows are the item's texts joined by spaces, here the unit, pair name, the three rates
        // and the change.
        TestHost.waitUntil(() -> TestHost.rows(rates).contains("1 EUR/USD 1.162 1.163 1.163 0.00%"));
        int eurUsd = TestHost.rows(rates).indexOf("1 EUR/USD 1.162 1.163 1.163 0.00%");
        TestHost.click(rates, eurUsd);
        TestHost.waitUntil(() -> "EUR/USD".equals(pairInPane(RateMainFragment.class)));
        // The tapped row stays checked in the list.
        assertEquals(eurUsd, rates.getCheckedItemPosition());
        // No activity was started: the details opened in the pane.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void converterShowsThePairsDetailsBesideIt() throws Exception {
        TestHost.openDrawerItem(activity, 3);
        TestHost.waitUntil(() -> "EUR/AUD".equals(pairInPane(ConverterMainFragment.class)));
    }

    @Test
    public void alarmDetailsAndTheNewAlarmFormOpenInThePane() throws Exception {
        TestHost.saveAlarm(database, "EUR", "USD", Alarm.AlarmComparisonType.MORE, 1.1f);
        TestHost.openDrawerItem(activity, 2);
        // With one alarm saved, the pane shows its details without a tap.
        TestHost.waitUntil(() -> pane(AlarmMainFragment.class, R.id.fragment_alarm_details) instanceof AlarmDetailsFragment);

        ((TextView) activity.findViewById(R.id.edit_alarm_details_value)).setText("1.3");
        TestHost.clickMenu(activity, R.id.menu_alarm_details_save);
        // Saving writes the edited value to the stored alarm.
        assertEquals(1.3f, database.getLastAlarm().getValue(), 0f);
        // The pane still holds a details fragment after saving, and the next line checks that no
        // screen was opened.
        assertTrue(pane(AlarmMainFragment.class, R.id.fragment_alarm_details) instanceof AlarmDetailsFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the saved alarm reloads the list, which shows the remembered alarm's details again
        ListView alarms = TestHost.shownList(activity, R.id.list_alarms);
        TestHost.waitUntil(() -> TestHost.rows(alarms).contains("EUR/USD Average rate more than 1.3"));
        // The add item is pressed only once the reloaded details fragment has resumed.
        TestHost.waitUntil(() -> pane(AlarmMainFragment.class, R.id.fragment_alarm_details).isResumed());
        TestHost.clickMenu(activity, R.id.menu_alarms_add);
        TestHost.waitUntil(() -> pane(AlarmMainFragment.class, R.id.fragment_alarm_details) instanceof NewAlarmFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void theFixedDrawerStillOpensEveryScreen() throws Exception {
        // The large-land layout has no DrawerLayout; the drawer list is always shown.
        assertNull(activity.findViewById(R.id.drawer));
        TestHost.openDrawerItem(activity, 2);
        assertTrue(screen() instanceof AlarmMainFragment);
        TestHost.openDrawerItem(activity, 3);
        assertTrue(screen() instanceof ConverterMainFragment);
        // Drawer position 6 opens the settings and position 1 returns to the rates.
        TestHost.openDrawerItem(activity, 6);
        assertTrue(screen() instanceof SettingsFragment);
        TestHost.openDrawerItem(activity, 1);
        assertTrue(screen() instanceof RateMainFragment);
        assertEquals("Rates", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void removingTheLastRowsAlarmFromThePaneShowsTheOneLeft() throws Exception {
        // Two alarms on the same pair, saved a few milliseconds apart.
        for (float value : new float[] { 1.1f, 1.2f }) {
            TestHost.saveAlarm(database, "EUR", "USD", Alarm.AlarmComparisonType.MORE, value);
            Thread.sleep(5);
        }
        TestHost.openDrawerItem(activity, 2);
        ListView alarms = TestHost.shownList(activity, R.id.list_alarms);
        TestHost.waitUntil(() -> alarms.getAdapter().getCount() == 2);
        // The first row's alarm is the one left after the second row's alarm is removed.
        int left = (int) alarms.getAdapter().getItemId(0);
        TestHost.click(alarms, 1);
        // The pane reads the alarm to show from its arguments, so the match shows the tapped row's
        // details.
        TestHost.waitUntil(() -> pane(AlarmMainFragment.class, R.id.fragment_alarm_details).getArguments()
                .getInt("alarmId") == (int) alarms.getAdapter().getItemId(1));

        TestHost.clickMenu(activity, R.id.menu_alarm_details_remove);
        // Removal goes through a confirmation dialog, and only its positive button deletes.
        TestHost.clickButton(TestHost.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        TestHost.waitUntil(() -> alarms.getAdapter().getCount() == 1);
        // After removal the pane switches to the remaining alarm instead of staying empty.
        TestHost.waitUntil(() -> pane(AlarmMainFragment.class, R.id.fragment_alarm_details).getArguments()
                .getInt("alarmId") == left);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void turningToPortraitBringsBackTheDrawerButton() throws Exception {
        // A second activity built in large-land, separate from the one setUp started.
        ActivityController<ForexAlarmMainActivity> controller = Robolectric.buildActivity(ForexAlarmMainActivity.class).setup();
        // "+port" overlays portrait on the current qualifiers, and recreate rebuilds the activity
        // under them.
        RuntimeEnvironment.setQualifiers("+port");
        controller.recreate();
        ForexAlarmMainActivity turned = controller.get();
        DrawerLayout drawer = turned.findViewById(R.id.drawer);
        ListView menu = turned.findViewById(R.id.menu_drawer);
        // The home item in the action bar is the drawer button, which opens the drawer in
        // portrait.
        shadowOf(turned).clickMenuItem(android.R.id.home);
        settle(turned);
        assertTrue(drawer.isDrawerOpen(menu));
        TestHost.openDrawerItem(turned, 2);
        settle(turned);
        // Picking a drawer entry also closes the drawer once it has slid shut.
        assertFalse(drawer.isDrawerOpen(menu));
    }

    /**
     * Lets the drawer slide: it moves only as frames are drawn.
     */
    private static void settle(ForexAlarmMainActivity activity) {
        // A 1x1 canvas is enough, because drawing here only advances the drawer's animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Twenty rounds of 50 ms let the drawer animation advance one second.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * The fragment in content_frame is the screen the drawer last opened.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Fragment pane(Class<? extends Fragment> screen, int pane) {
        Fragment main = screen();
        // Gives null while a different screen is shown, so waitUntil keeps polling through screen
        // changes.
        return screen.isInstance(main) ? main.getChildFragmentManager().findFragmentById(pane) : null;
    }

    private String pairInPane(Class<? extends Fragment> screen) {
        Fragment details = pane(screen, R.id.fragment_rate_details);
        // A details fragment with no view yet counts as no pair shown, so callers keep waiting.
        if (details == null || details.getView() == null) {
            return null;
        }
        return ((TextView) details.getView().findViewById(R.id.text_rate_details_currency_pair_name)).getText().toString();
    }
}
