/*
 * Shows the decimal precision in a number picker dialog and adds the stored precision to the
 * summary. The picker's start value and the summary both come from ReaderPreference.
 */
package skw.android.apps.finance.forexalarm.preference;

import android.content.Context;
import android.util.AttributeSet;

public class DynamicSummaryPrecisionNumberPickerPreference extends DynamicSummaryNumberPickerPreference {
    public DynamicSummaryPrecisionNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicSummaryPrecisionNumberPickerPreference(Context context) {
        super(context);
    }

    @Override
    public CharSequence getSummary() {
        // Appends the stored precision after the base summary, giving "<summary> 3" with the
        // default.
        return new StringBuilder().append(super.getSummary()).append(" ").append(getValue()).toString();
    }

    /**
     * Reads fresh preferences on each call and returns 3 when no precision is stored yet.
     */
    @Override
    protected int getValue() {
        ReaderPreference reader = new ReaderPreference(getContext());
        return reader.getDecimalPrecision();
    }
}
