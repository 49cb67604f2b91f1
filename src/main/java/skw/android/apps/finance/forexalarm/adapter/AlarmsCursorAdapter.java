/*
 * Binds alarm rows from a cursor into list items that show the pair name, the rate and comparison
 * text, the value and an enabled checkbox. Checkbox changes are written straight to the database.
 * Swapping in a non-empty cursor also asks the listener to show alarm details.
 */
package skw.android.apps.finance.forexalarm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;

public class AlarmsCursorAdapter extends CursorAdapter {

	private static final String LOG = AlarmsCursorAdapter.class.getSimpleName();

	/**
	 * Captured by the checkbox listener, and used for text conversion in place of the context
	 * passed to bindView.
	 */
	private final Context context;
	private final int layout;
	private AlarmsCursorListener listener;

	public AlarmsCursorAdapter(Context context, Cursor c, int layout, AlarmsCursorListener listener) {
		super(context, c, 0);
		this.context = context;
		this.layout = layout;
		this.listener = listener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflator.inflate(layout, parent, false);
	}

	@Override
	public void bindView(View view, Context contxt, Cursor cursor) {
		CheckBox isUsed = (CheckBox) view.findViewById(R.id.check_alarm_item_is_used);
		TextView currencyPairName = (TextView) view.findViewById(R.id.text_alarm_item_currency_pair_name);
		TextView rateType = (TextView) view.findViewById(R.id.text_alarm_item_rate_type);
		TextView value = (TextView) view.findViewById(R.id.text_alarm_item_value);

		// The cursor must expose the _id, currencyPairName, alarmRateType, alarmComparisonType,
		// value and isUsed columns. The id is final so the checkbox listener below can capture
		// this row's id.
		final int alarmId = cursor.getInt(cursor.getColumnIndex("_id"));
		String alarmCurrencyPairName = cursor.getString(cursor.getColumnIndex("currencyPairName"));
		String alarmRateType = ConvertHelper.toRateTypeText(context,
				cursor.getInt(cursor.getColumnIndex("alarmRateType")));
		String alarmComparisonType = ConvertHelper.toComparisonTypeText(context,
				cursor.getInt(cursor.getColumnIndex("alarmComparisonType")));
		float alarmValue = cursor.getFloat(cursor.getColumnIndex("value"));
		int alarmIsUsed = cursor.getInt(cursor.getColumnIndex("isUsed"));

		currencyPairName.setText(alarmCurrencyPairName);
		rateType.setText(alarmRateType + " " + alarmComparisonType);
		value.setText(String.valueOf(alarmValue));

		// Views are recycled, so the old listener, which holds another row's id, is removed first.
		// Otherwise setChecked would fire it and change that other alarm in the database.
		isUsed.setOnCheckedChangeListener(null);
		isUsed.setChecked(alarmIsUsed == 1);
		isUsed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Runs on both check and uncheck with only the id. Only activation shows a toast.
				DatabaseManager.getInstance(context).changeAlarmUsed(alarmId);
				if (isChecked) {
					Toast.makeText(context, context.getString(R.string.info_alarm_activated), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// A null or empty cursor does not trigger the details callback.
		if (cursor != null && cursor.getCount() > 0) {
			listener.showAlarmDetails();
		}
	}

	public interface AlarmsCursorListener {

		void showAlarmDetails();
	}
}
