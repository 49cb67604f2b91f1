package skw.android.apps.finance.forexalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import rates.RateService;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.Alarm;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.drawer.DrawerElement;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;
import skw.android.apps.finance.forexalarm.web.NetworkManager;

/**
 * What the host gives the app and Robolectric lacks: the store's billing service, the ringtone
 * media, and the rate service stand-in behind the HTTP proxy setting. Also clears the app's static
 * state, which outlives one test.
 */
public final class TestHost {

    public static final Uri NOTIFICATION_SOUND = Settings.System.DEFAULT_NOTIFICATION_URI;
    public static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private static RateService rateService;

    private TestHost() {
    }

    public static Application setUp() throws Exception {
        return setUp(new UnpaidBillingService());
    }

    public static Application setUp(IInAppBillingService.Stub billingService) throws Exception {
        // A query still running from the last test can build the provider on that test's
        // application after Robolectric's reset; dropping it lets this test's application build it.
        ShadowContentResolver.reset();
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(ReaderPreference.class, "instance", null);
        setStatic(ForexAlarmMainActivity.class, "isDrawerOpened", false);
        setStatic(ForexAlarmMainActivity.class, "isDrawerLocked", false);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", billingService.getClass().getName()),
                billingService);
        registerRingtone(application, NOTIFICATION_SOUND);
        if (rateService == null) {
            rateService = new RateService(Paths.get("stubs/rates/reference_rates.tsv"));
        }
        rateService.useAsProxy();
        return application;
    }

    /**
     * Saves a used average-rate alarm on the pair, as the new alarm form does, and gives the
     * oldest alarm back.
     */
    public static Alarm saveAlarm(DatabaseManager database, String base, String quote, int comparison, float value) {
        CurrencyPair pair = database.getCurrencyPairByCurrencies(base, quote);
        database.saveAlarm(new Alarm(pair.getId(), Alarm.AlarmRateType.AVERAGE, comparison, value, true, false,
                base + "/" + quote, NOTIFICATION_SOUND.toString(), 0));
        return database.getLastAlarm();
    }

    public static void registerRingtone(Context context, Uri uri) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Opens the screen, closes it and tells whether nothing holds it any longer once garbage is
     * collected.
     */
    public static boolean isReleasedWhenClosed(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        WeakReference<Activity> closed = openAndClose(screen, intent);
        for (int i = 0; i < 10 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        return closed.get() == null;
    }

    private static WeakReference<Activity> openAndClose(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        waitUntil(() -> true);
        return new WeakReference<>(controller.pause().stop().destroy().get());
    }

    /**
     * Runs the main looper until the condition holds, giving background work time to finish.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The main screen as the launcher starts it, once its rate tabs are loaded.
     */
    public static ForexAlarmMainActivity startMain() throws InterruptedException {
        ForexAlarmMainActivity activity = Robolectric.buildActivity(ForexAlarmMainActivity.class).setup().get();
        waitUntil(() -> activity.getActionBar().getTabCount() > 1);
        return activity;
    }

    /**
     * Picks an entry of the main screen's drawer.
     */
    public static void openDrawerItem(ForexAlarmMainActivity activity, int position) throws InterruptedException {
        ListView drawer = activity.findViewById(R.id.menu_drawer);
        drawer.performItemClick(null, position, position);
        waitUntil(() -> true);
    }

    /**
     * Downloads one currency's rates the way the app does, and waits for the download to end.
     */
    public static void download(Context context, String currencyName) throws InterruptedException {
        DatabaseManager database = DatabaseManager.getInstance(context);
        new NetworkManager(context).downloadForCurrency(database.getCurrencyByName(currencyName).getId());
        waitForDownloads();
    }

    /**
     * Downloads run one after another on AsyncTask's serial executor: this waits for those queued.
     */
    public static void waitForDownloads() throws InterruptedException {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
    }

    /**
     * The list with this id that is on screen, once it is: of a pager, the current page's.
     */
    public static ListView shownList(android.app.Activity activity, int id) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> shownList(root, id) != null);
        return shownList(root, id);
    }

    private static ListView shownList(View root, int id) {
        if (root instanceof ListView && root.getId() == id && root.isShown()
                && root.getGlobalVisibleRect(new Rect())) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView list = shownList(((ViewGroup) root).getChildAt(i), id);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    public static String drawerLabels(ForexAlarmMainActivity activity) {
        ListView drawer = activity.findViewById(R.id.menu_drawer);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            labels.append(i == 0 ? "" : " | ").append(((DrawerElement) drawer.getAdapter().getItem(i)).getLabel());
        }
        return labels.toString();
    }

    /**
     * Each row as the adapter binds it: its texts joined by spaces.
     */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    /**
     * Long-presses the row and picks the context menu item.
     */
    public static void contextMenu(ListView list, int position, int itemId) throws InterruptedException {
        list.showContextMenuForChild(row(list, position));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
            if (((MenuItem) shadowOf(menu).getAdapter().getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no such context menu item");
    }

    /**
     * Picks an options menu item and lets the fragment transactions it starts run.
     */
    public static void clickMenu(android.app.Activity activity, int itemId) throws InterruptedException {
        shadowOf(activity).clickMenuItem(itemId);
        waitUntil(() -> true);
    }

    /**
     * The dialog shown last, once shown.
     */
    public static AlertDialog latestDialog() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void clickButton(AlertDialog dialog, int which) throws InterruptedException {
        dialog.getButton(which).performClick();
        waitUntil(() -> true);
    }

    public static void click(ListView list, int position) throws InterruptedException {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        waitUntil(() -> true);
    }

    private static View row(ListView list, int position) throws InterruptedException {
        list.setSelection(position);
        waitUntil(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
