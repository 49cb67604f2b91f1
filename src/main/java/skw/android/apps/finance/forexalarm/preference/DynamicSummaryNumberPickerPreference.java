/*
 * Base dialog preference that edits one integer with a NumberPicker. The range is read from XML
 * attributes when the preference is built. When the dialog opens, the picker gets that range and
 * starts at getValue(), which subclasses override. Pressing the positive button writes the picked
 * number under the preference key and calls notifyChanged so the summary is rebuilt.
 */
package skw.android.apps.finance.forexalarm.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import skw.android.apps.finance.forexalarm.R;

public class DynamicSummaryNumberPickerPreference extends DialogPreference {
    private int minValue;
    private int maxValue;
    protected NumberPicker picker;

    /**
     * The minimum defaults to 1 and the maximum to 9 when the attributes leave them out. The
     * dialog layout is only set when attrs is given. Through the one-argument constructor both
     * bounds stay 0 and no layout is set.
     */
    public DynamicSummaryNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.numberpicker);
            if (arr != null) {
                minValue = arr.getInteger(R.styleable.numberpicker_minimum, 1);
                maxValue = arr.getInteger(R.styleable.numberpicker_maximum, 9);
                arr.recycle();
            }

            setDialogLayoutResource(R.layout.pref_number_picker);
        }
    }

    public DynamicSummaryNumberPickerPreference(Context context) {
        this(context, null);
    }

    /**
     * The bounds are set before setValue, so the start value is placed inside the range. Wrapping
     * lets the wheel roll from the maximum back to the minimum.
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        picker = (NumberPicker) view.findViewById(R.id.pref_num_picker);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(getValue());
        picker.setWrapSelectorWheel(true);
    }

    /**
     * Only the positive button saves. Any other button closes the dialog and leaves the stored
     * value as it was.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                saveValue(picker.getValue());
                break;
        }
    }

    /**
     * Writes with commit before notifyChanged, so the rebuilt summary reads the value just saved.
     */
    protected void saveValue(int val) {
        getEditor().putInt(getKey(), val).commit();
        notifyChanged();
    }

    /**
     * Returns 0 here. Subclasses override it to supply the picker's starting value.
     */
    protected int getValue() {
        return 0;
    }

    /**
     * The picker field is only set in onBindDialogView, so this works only after the dialog view
     * has been bound.
     */
    public void setRange(int start, int end) {
        picker.setMinValue(start);
        picker.setMaxValue(end);
    }
}
