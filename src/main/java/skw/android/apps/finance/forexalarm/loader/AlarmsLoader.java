/*
 * Sets up BaseLoader for the alarms list: every alarm, with no selection, newest createDateTime
 * first. It fetches only the six columns the rows need, including isUsed for each row's on/off
 * box.
 */
package skw.android.apps.finance.forexalarm.loader;

import android.content.Context;

import skw.android.apps.finance.forexalarm.adapter.AlarmsCursorAdapter;
import skw.android.apps.finance.forexalarm.contentprovider.ForexAlarmContentProvider;

/**
 * All alarms, newest first, with the columns AlarmsCursorAdapter reads.
 */
public class AlarmsLoader extends BaseLoader {

    private static final String LOG = AlarmsLoader.class.getSimpleName();

    public AlarmsLoader(Context context, AlarmsCursorAdapter adapter) {
        super(context, adapter, ForexAlarmContentProvider.CONTENT_URI_ALARM,
                new String[] { "_id", "currencyPairName", "alarmRateType", "alarmComparisonType",
                        "value", "isUsed" },
                null, null, "createDateTime DESC");
    }
}
