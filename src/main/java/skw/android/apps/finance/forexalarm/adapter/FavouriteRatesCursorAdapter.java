/*
 * Renders favourite currency pairs from a cursor. Each row is copied into a CurrencyPair, whose
 * relative buy, sell and average values are formatted with the decimal precision from the reader
 * preferences. The change percent and a change icon are shown beside them. Swapping in a non-empty
 * cursor asks the listener to show rate details.
 */
package skw.android.apps.finance.forexalarm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

public class FavouriteRatesCursorAdapter extends CursorAdapter {

	private static final String LOG = FavouriteRatesCursorAdapter.class
			.getSimpleName();

	private final int layout;
	private boolean isRatesInverted;
	/**
	 * Uses the listener type declared in RatesCursorAdapter, so one listener can serve both rate
	 * lists.
	 */
	private RatesCursorAdapter.RatesCursorListener listener;

	public FavouriteRatesCursorAdapter(Context context, Cursor c, int layout,
			boolean isRatesInverted, RatesCursorAdapter.RatesCursorListener listener) {
		super(context, c, 0);
		this.layout = layout;
		this.isRatesInverted = isRatesInverted;
		this.listener = listener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflator = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflator.inflate(layout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView relativeNumber = (TextView)
				view.findViewById(R.id.text_rate_fav_item_relative_number);
		TextView currencyPairName = (TextView)
				view.findViewById(R.id.text_rate_fav_item_currency_pair_name);
		TextView buyValue = (TextView)
				view.findViewById(R.id.text_rate_fav_item_buy_value);
		TextView sellValue = (TextView)
				view.findViewById(R.id.text_rate_fav_item_sell_value);
		TextView averageValue = (TextView)
				view.findViewById(R.id.text_rate_fav_item_average_value);
		TextView changeValue = (TextView)
				view.findViewById(R.id.text_rate_fav_item_change_value);
		ImageView changeIcon = (ImageView)
				view.findViewById(R.id.image_rate_fav_item_change_icon);
		// A new CurrencyPair is built on each bind to hold only this row's values, so nothing
		// carries over from a previous row.
		CurrencyPair currencyPair = new CurrencyPair();
		ReaderPreference reader = new ReaderPreference(context);
		// Read on every bind, so a changed precision appears as rows are rebound.
		int precision = reader.getDecimalPrecision();

		// Inversion is the row flag XOR the global flag. A stored isInverted of 1 with
		// isRatesInverted true gives false, and 1 with false gives true. The global switch
		// therefore flips each favourite relative to its own stored setting.
		currencyPair
				.setInverted((cursor.getInt(cursor.getColumnIndex("isInverted")) != 0)
						!= isRatesInverted);
		currencyPair.setBaseCurrency(cursor.getString(cursor
				.getColumnIndex("baseCurrency")));
		currencyPair.setQuoteCurrency(cursor.getString(cursor
				.getColumnIndex("quoteCurrency")));
		currencyPair.setBuyValue(cursor.getFloat(cursor
				.getColumnIndex("buyValue")));
		currencyPair.setSellValue(cursor.getFloat(cursor
				.getColumnIndex("sellValue")));
		currencyPair.setAverageValue(cursor.getFloat(cursor
				.getColumnIndex("averageValue")));
		currencyPair.setPreviousAverageValue(cursor.getFloat(cursor
				.getColumnIndex("previousAverageValue")));
		currencyPair.setChangeInPercent(cursor.getFloat(cursor
				.getColumnIndex("changeInPercent")));
		currencyPair.setRelativeNumber(cursor.getFloat(cursor
				.getColumnIndex("relativeNumber")));

		currencyPairName.setText(currencyPair.getBaseCurrency() + "/"
				+ currencyPair.getQuoteCurrency());
		// The relative number is read from its own column and shown as stored, not computed from
		// the rates here.
		relativeNumber.setText(ConvertHelper.toRelativeNumberString(currencyPair
				.getRelativeNumber()));
		buyValue.setText(ConvertHelper.toFloatString(
				currencyPair.getRelativeBuyValue(), precision));
		sellValue.setText(ConvertHelper.toFloatString(
				currencyPair.getRelativeSellValue(), precision));
		averageValue.setText(ConvertHelper.toFloatString(
				currencyPair.getRelativeAverageValue(), precision));
		changeValue.setText(ConvertHelper.toPercentString(currencyPair
				.getChangeInPercent()));
		changeIcon.setImageResource(ConvertHelper
				.toChangeIcon(currencyPair.getChangeInPercent()));
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The base class swaps in the new cursor first. A null or empty cursor does not trigger
		// the details callback.
		super.changeCursor(cursor);
		if (cursor != null && cursor.getCount() > 0) {
			listener.showRateDetails();
		}
	}

	public interface FavouriteRatesCursorListener {

		void showRateDetails();
	}
}
