/*
 * Shows the download frequency in a number picker dialog and adds it, in minutes, to the summary.
 * Both the picker's starting value and the summary text come from the frequency stored in shared
 * preferences.
 */
package skw.android.apps.finance.forexalarm.preference;

import android.content.Context;
import android.util.AttributeSet;

public class DynamicSummaryFrequencyNumberPickerPreference extends DynamicSummaryNumberPickerPreference {

    public DynamicSummaryFrequencyNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicSummaryFrequencyNumberPickerPreference(Context context) {
        super(context);
    }

    @Override
    public CharSequence getSummary() {
        // Appends the stored value with a minutes suffix, so a stored 5 shows as "<summary> 5
        // min".
        return new StringBuilder().append(super.getSummary())
                .append(" ").append(getValue()).append(" min").toString();
    }

    /**
     * Builds a new ReaderPreference on each call, so the summary always shows the latest stored
     * value. It falls back to 5 when nothing is stored yet.
     */
    @Override
    protected int getValue() {
        ReaderPreference reader = new ReaderPreference(getContext());
        return reader.getDownloadFrequency();
    }
}
