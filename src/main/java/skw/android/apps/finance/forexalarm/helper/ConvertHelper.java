package skw.android.apps.finance.forexalarm.helper;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.model.Alarm;

/**
 * Turns stored values into the texts and icons the screens show.
 */
public class ConvertHelper {

    private static final String LOG = ConvertHelper.class.getSimpleName();

    /**
     * The code is the label's index in AlarmRateType.getAll.
     */
    public static String toRateTypeText(Context context, int alarmRateType) {
        return Alarm.AlarmRateType.getAll(context).get(alarmRateType);
    }

    public static String toComparisonTypeText(Context context, int alarmComparisonType) {
        return Alarm.AlarmComparisonType.getAll(context).get(alarmComparisonType);
    }

    /**
     * The ringtone's title, or null for one that cannot be opened, such as the empty URI that
     * "Silent" stores.
     */
    public static String toRingtoneTitle(Context context, Uri uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        return ringtone != null ? ringtone.getTitle(context) : null;
    }

    public static String toFloatString(float value, int precision) {
        return String.format(Locale.getDefault(), "%." + precision + "f", value);
    }

    /**
     * Changes are stored as fractions: 0.0182 gives "1.82%".
     */
    public static String toPercentString(float value) {
        return toFloatString(value * 100, 2) + "%";
    }

    public static String toChangedFloatString(float value) {
        return String.format(Locale.getDefault(), "%+.6f", value);
    }

    /**
     * How many base units the row's values are for: 100 gives "100" and 0.01 gives "0.01".
     */
    public static String toRelativeNumberString(float relativeNumber) {
        return new BigDecimal(String.valueOf(relativeNumber)).stripTrailingZeros().toPlainString();
    }

    /**
     * 0, no icon, when nothing changed.
     */
    public static int toChangeIcon(float change) {
        if (change > 0) {
            return R.drawable.ic_change_up;
        } else if (change < 0) {
            return R.drawable.ic_change_down;
        }
        return 0;
    }

    /**
     * True when the time lies on an earlier day than today.
     */
    public static boolean isNewDay(long dateTime) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return dateTime < today.getTimeInMillis();
    }

    /**
     * The menu title offers the opposite of the current state.
     */
    public static int toFavouriteTitle(boolean isFavourite) {
        return isFavourite ? R.string.remove_from_favourites : R.string.add_to_favourites;
    }

    public static int toFavouriteIcon(boolean isFavourite) {
        return isFavourite ? R.drawable.ic_favourite_on_light : R.drawable.ic_favourite_off_light;
    }
}
