/*
 * Runs a background loop that keeps downloading currency rates and checks the user's alarms about
 * once a minute in between. After each download it waits the configured number of minutes in
 * one-minute steps. At each step it compares every alarm with the current rate and posts a
 * notification for each one that matches. If the frequency setting changes during the wait, the
 * wait ends early and the next download starts with the new value. The loop never returns, so one
 * onHandleIntent call holds the worker thread for as long as the service lives.
 */
package skw.android.apps.finance.forexalarm.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.activity.RateDetailsActivity;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.Alarm;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;
import skw.android.apps.finance.forexalarm.web.NetworkManager;

public class AlarmIntentService extends IntentService {
    private final static String LOG = "AlarmIntentService";
    /**
     * One minute in milliseconds. It is both the alarm-check step and the multiplier for the
     * frequency in minutes.
     */
    private final static int MILISECONDS_IN_MINUTE = 60000;

    private DatabaseManager databaseManager;
    /**
     * Reused on each check: it is cleared first and then holds only the alarms that matched that
     * time.
     */
    private List<Alarm> alarmsToTrigger;
    private NetworkManager networkManager;
    private ReaderPreference reader;
    private NotificationManager notificationManager;
    private Handler handler;

    public AlarmIntentService(){
        super("ForexAlarmService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        databaseManager = DatabaseManager.getInstance(this);
        networkManager = new NetworkManager(this);
        reader = new ReaderPreference(this);
        alarmsToTrigger = new ArrayList<>();
    }

    /**
     * onStartCommand runs on the main thread, so the Handler created here posts the offline toast
     * to the UI thread. The worker thread cannot show a toast itself.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler = new Handler();
        if(!networkManager.isOnline()) {
            handler.post(new ToastRunnable(getApplicationContext().getString(R.string.info_connection_failed)));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int minutes = reader.getDownloadFrequency();

        // Example: with a frequency of 5, endTime is now plus 300000 ms, which gives about five
        // alarm checks before the next download.
        while (true) {
            synchronized (this) {
                networkManager.downloadCurrencyRates();
            }

            long endTime = System.currentTimeMillis() + minutes*MILISECONDS_IN_MINUTE;

            // check alarms every minute until the next download; restart early if the frequency changed
            while (System.currentTimeMillis() < endTime) {
                // wait needs the object's monitor, so the check and the one-minute wait sit inside
                // synchronized (this). An exception from checkAlarms is dropped, so one failed
                // check does not end the loop.
                synchronized (this) {
                    try {
                        checkAlarms();
                    } catch (Exception e) {
                    }
                    try {
                        wait(MILISECONDS_IN_MINUTE);
                        // A changed frequency breaks out of the inner loop. The outer loop then
                        // downloads at once and times the next wait with the new value.
                        if (reader.getDownloadFrequency() != minutes) {
                            minutes = reader.getDownloadFrequency();
                            break;
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Loads the alarms that are in use and collects the ones that match. Nothing happens when the
     * list is empty or nothing matches. A matching alarm notifies again on every check for as long
     * as its condition holds.
     */
    private void checkAlarms() {
        List<Alarm> alarms = databaseManager.getUsedAlarms();
        if (alarms.size() != 0){
            alarmsToTrigger.clear();
            for(Alarm alarm : alarms){
                if(isAlarmOccurs(alarm)){
                    alarmsToTrigger.add(alarm);
                }
            }

            if(alarmsToTrigger.size() != 0){
                triggerAlarms();
            }
        }
    }

    /**
     * Comparisons are strict. A LESS alarm at 4.20 on the average rate fires at 4.19 but not at
     * 4.20. A rate type or comparison type not covered here falls through to false.
     */
    private boolean isAlarmOccurs(Alarm alarm) {
        CurrencyPair currencyPair = databaseManager.getCurrencyPairById(alarm.getIdCurrencyPair());
        float alarmValue = alarm.getValue();
        // An alarm whose pair is gone from the database never occurs.
        if (currencyPair == null) return false;

        // Sets the pair's inversion to the alarm's, so the rates read below match the way the
        // alarm's value was entered.
        currencyPair.setInverted(alarm.isInverted());

        if(alarm.getAlarmComparisonType() == Alarm.AlarmComparisonType.LESS) {
            switch (alarm.getAlarmRateType()) {
                case Alarm.AlarmRateType.AVERAGE:
                    return (currencyPair.getAverageValue() < alarmValue);
                case Alarm.AlarmRateType.BUY:
                    return (currencyPair.getBuyValue() < alarmValue);
                case Alarm.AlarmRateType.SELL:
                    return (currencyPair.getSellValue() < alarmValue);
            }
        } else if (alarm.getAlarmComparisonType() == Alarm.AlarmComparisonType.MORE) {
            switch (alarm.getAlarmRateType()) {
                case Alarm.AlarmRateType.AVERAGE:
                    return (currencyPair.getAverageValue() > alarmValue);
                case Alarm.AlarmRateType.BUY:
                    return (currencyPair.getBuyValue() > alarmValue);
                case Alarm.AlarmRateType.SELL:
                    return (currencyPair.getSellValue() > alarmValue);
            }
        }

        return false;
    }

    /**
     * Turns each matched alarm's rate type and comparison type into display text before building
     * its notification.
     */
    private void triggerAlarms() {
        for(Alarm alarm : alarmsToTrigger) {
            createNotification(
                    alarm.getId(),
                    alarm.getIdCurrencyPair(),
                    alarm.isInverted(),
                    alarm.getCurrencyPairName(),
                    ConvertHelper.toRateTypeText(this, alarm.getAlarmRateType()),
                    ConvertHelper.toComparisonTypeText(this, alarm.getAlarmComparisonType()),
                    String.valueOf(alarm.getValue()),
                    alarm.getRingtoneName());
        }
    }

    /**
     * The text reads as rate type, comparison and value, for example "<buy> <less than> 4.2". The
     * sound is the alarm's ringtone URI, with default vibration and lights. Tapping opens the rate
     * details for the pair and then removes the notification.
     */
    private void createNotification(int id, int currencyPairId, boolean isRateInverted, String currencyPairName,
                                    String alarmRateType, String alarmComparisonType, String value, String ringtoneName) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);

        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(currencyPairName)
                .setContentText(new StringBuilder().append(alarmRateType).append(" ").append(alarmComparisonType).append(" ").append(value))
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setSound(Uri.parse(ringtoneName))
                .setAutoCancel(true);

        Intent resultIntent = new Intent(this, RateDetailsActivity.class);
        resultIntent.putExtra("currencyPairId", currencyPairId);
        resultIntent.putExtra("isRateInversed", isRateInverted);
        resultIntent.putExtra("alarmId", id);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        // The alarm id as the request code gives each alarm notification its own PendingIntent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // Using the alarm id as the notification id means a repeated match replaces that alarm's
        // earlier notification instead of adding a new one.
        notificationManager.notify(id, mBuilder.build());
    }

    /**
     * Shows its text as a long toast. It is posted through the main-thread Handler, so the toast
     * is created on the UI thread.
     */
    private class ToastRunnable implements Runnable {
        String text;

        public ToastRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }
}
