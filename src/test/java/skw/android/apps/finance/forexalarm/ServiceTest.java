/*
 * Tests the background alarm service and the broadcast that starts it, under Robolectric. Each
 * test gets a fresh application from TestHost.setUp and downloads EUR rates through the app's own
 * network code. It saves alarms straight into the database, runs AlarmIntentService once, and
 * polls the shadow NotificationManager until notifications appear. The tests check which alarms
 * fire and what their notifications show. They check that a notification's content intent opens
 * RateDetailsActivity on the right alarm, pair and inversion flag. They also check that
 * connectivity and boot broadcasts start the service only while a network is active.
 */
package skw.android.apps.finance.forexalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import skw.android.apps.finance.forexalarm.activity.RateDetailsActivity;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.Alarm;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.service.AlarmIntentService;

/**
 * The background service and the receiver that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private Application application;
    private DatabaseManager database;

    @Before
    public void setUp() throws Exception {
        application = TestHost.setUp();
        // Taken after TestHost.setUp, which clears the DatabaseManager singleton, so this instance
        // is built on the current test's application.
        database = DatabaseManager.getInstance(application);
        // The service never ends; a long interval keeps it asleep once the test is over.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putInt(application.getString(R.string.connections_frequency_key), 60).commit();
    }

    @Test
    public void serviceNotifiesCrossedAlarmsAndTheNotificationOpensThePair() throws Exception {
        // Stores EUR pairs with real values, so EUR/USD has the buy value the equal-value alarm
        // below copies.
        TestHost.download(application, "EUR");
        CurrencyPair pair = database.getCurrencyPairByCurrencies("EUR", "USD");
        String sound = TestHost.NOTIFICATION_SOUND.toString();
        Alarm crossed = TestHost.saveAlarm(database, "EUR", "USD", Alarm.AlarmComparisonType.MORE, 1.1f);
        // Spaces the saves so each later alarm is strictly newer than the one before.
        Thread.sleep(5);
        // newer, so checked first: a rate equal to the value does not fire
        database.saveAlarm(new Alarm(pair.getId(), Alarm.AlarmRateType.BUY, Alarm.AlarmComparisonType.LESS,
                pair.getBuyValue(), true, false, "EUR/USD", sound, 0));
        Thread.sleep(5);
        // newest: its pair is gone, which keeps no other alarm from firing
        database.saveAlarm(new Alarm(100000, Alarm.AlarmRateType.AVERAGE, Alarm.AlarmComparisonType.MORE,
                0f, true, false, "XXX/YYY", sound, 0));

        // Runs onCreate and a single onStartCommand; the checking happens off the main thread,
        // hence the polling that follows.
        Robolectric.buildService(AlarmIntentService.class).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        TestHost.waitUntil(() -> shadowOf(notifications).size() > 0);
        // Waiting for any notification and then asserting exactly one proves the equal-value alarm
        // and the pairless alarm both stayed silent.
        assertEquals(1, shadowOf(notifications).size());
        // Notifications are posted under the alarm's id, so the crossed alarm's id finds its
        // notification.
        Notification notification = shadowOf(notifications).getNotification(crossed.getId());
        assertEquals("EUR/USD", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Average rate more than 1.1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(TestHost.NOTIFICATION_SOUND, notification.sound);

        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the one the notification actually opens.
        Intent open = intents[intents.length - 1];
        assertEquals(RateDetailsActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(RateDetailsActivity.class, open).setup();
        // With the default preferences, opening the details only marks the occurred alarm as no
        // longer used.
        assertFalse(database.getAlarmById(crossed.getId()).isUsed());

        // With remove_occurred_alarm set, the same intent deletes the alarm instead.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putBoolean(application.getString(R.string.remove_occurred_alarm_key), true).commit();
        Robolectric.buildActivity(RateDetailsActivity.class, open).setup();
        assertNull(database.getAlarmById(crossed.getId()));
    }

    @Test
    public void eachNotificationOpensItsOwnAlarmAndAnInvertedAlarmIsCheckedInverted() throws Exception {
        TestHost.download(application, "EUR");
        String sound = TestHost.NOTIFICATION_SOUND.toString();
        int eurJpy = database.getCurrencyPairByCurrencies("EUR", "JPY").getId();
        TestHost.saveAlarm(database, "EUR", "USD", Alarm.AlarmComparisonType.MORE, 1.1f);
        Thread.sleep(5);
        // made on an inverted page: JPY/EUR is below 0.01, EUR/JPY is not
        database.saveAlarm(new Alarm(eurJpy, Alarm.AlarmRateType.AVERAGE, Alarm.AlarmComparisonType.LESS,
                0.01f, true, true, "JPY/EUR", sound, 0));
        // Read before the service runs, so both alarm ids are known for the loop below.
        List<Alarm> alarms = database.getAllAlarms();

        Robolectric.buildService(AlarmIntentService.class).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both alarms fire: EUR/USD is above 1.1, and the inverted alarm is compared against
        // JPY/EUR.
        TestHost.waitUntil(() -> shadowOf(notifications).size() == 2);
        for (Alarm alarm : alarms) {
            Intent[] intents = shadowOf(shadowOf(notifications).getNotification(alarm.getId()).contentIntent).getSavedIntents();
            Intent open = intents[intents.length - 1];
            assertEquals(alarm.getId(), open.getIntExtra("alarmId", 0));
            assertEquals(alarm.getIdCurrencyPair(), open.getIntExtra("currencyPairId", 0));
            // Only the EUR/JPY alarm was saved as inverted, so only its intent carries true.
            assertEquals(alarm.getIdCurrencyPair() == eurJpy, open.getBooleanExtra("isRateInversed", false));
        }
    }

    @Test
    public void receiverStartsTheServiceOnlyWhenOnline() throws Exception {
        // The host's default connectivity reports an active network, so this broadcast should
        // start the service.
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A condition that is already true just idles the main looper once, letting the receiver
        // run.
        TestHost.waitUntil(() -> true);
        Intent started = shadowOf(application).getNextStartedService();
        assertNotNull(started);
        assertEquals(AlarmIntentService.class.getName(), started.getComponent().getClassName());

        // Clearing the active network makes the device offline, so the boot broadcast below must
        // start nothing.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.waitUntil(() -> true);
        assertNull(shadowOf(application).getNextStartedService());
    }
}
