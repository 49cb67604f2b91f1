package skw.android.apps.finance.forexalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import rates.RateService;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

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

    public static void registerRingtone(Context context, Uri uri) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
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

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
