/*
 * getSummary is read on each display, so the shown text follows every change, such as "Dark" or
 * "Every 5 min" in the settings test; a value matching no entry gives a null summary.
 */
package skw.android.apps.finance.forexalarm.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference whose summary is the chosen entry.
 */
public class DynamicSummaryListPreference extends ListPreference {

    private static final String LOG = "DynamicSummaryListPreference";

    public DynamicSummaryListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        return getEntry();
    }
}
