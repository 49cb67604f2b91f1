/*
 * Lets the user pick the ringtone for "less than" alarms. The summary shows that ringtone's title
 * rather than fixed text. After a pick is saved, notifyChanged makes the screen ask for the
 * summary again, so the new title appears.
 */
package skw.android.apps.finance.forexalarm.preference;

import android.content.Context;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import skw.android.apps.finance.forexalarm.helper.ConvertHelper;

public class DynamicSummaryLessThanRingtonePreference extends RingtonePreference {
    private static final String LOG = "DynamicSummaryLessThanListPreference";

    public DynamicSummaryLessThanRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without notifyChanged the summary would still show the previous ringtone until the screen is
     * rebuilt.
     */
    @Override
    protected void onSaveRingtone(Uri ringtoneUri) {
        super.onSaveRingtone(ringtoneUri);
        notifyChanged();
    }

    /**
     * Turns the stored URI string into a display title. With nothing stored, the string resource
     * default_less_than_ringtone_summary is parsed as the URI instead.
     */
    @Override
    public CharSequence getSummary() {
        Context context = getContext();
        ReaderPreference reader = new ReaderPreference(context);
        return ConvertHelper.toRingtoneTitle(context, Uri.parse(reader.getLessThanRingtone()));
    }
}
