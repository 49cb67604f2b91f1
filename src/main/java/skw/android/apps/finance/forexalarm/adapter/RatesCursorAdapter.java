/*
 * Renders every currency pair row from a cursor into a list item. Each row is copied into a
 * CurrencyPair, marked favourite from its column and inverted by the adapter-wide flag. Its
 * relative buy, sell and average values are formatted with the decimal precision from the reader
 * preferences, alongside the change percent, a change icon and a favourite star. Swapping in a
 * non-empty cursor asks the listener to show rate details.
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

public class RatesCursorAdapter extends CursorAdapter {

	private static final String LOG = RatesCursorAdapter.class.getSimpleName();

	private final int layout;
	/**
	 * Fixed at construction and applied to every row alike. Unlike the favourites adapter, this
	 * one ignores any per-row inversion column.
	 */
	private boolean isRatesInverted;
	private RatesCursorListener listener;

	public RatesCursorAdapter(Context context, Cursor c, int layout,
			boolean isRatesInverted, RatesCursorListener listener) {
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
				view.findViewById(R.id.text_rate_item_relative_number);
		TextView currencyPairName = (TextView)
				view.findViewById(R.id.text_rate_item_currency_pair_name);
		TextView buyValue = (TextView)
				view.findViewById(R.id.text_rate_item_buy_value);
		TextView sellValue = (TextView)
				view.findViewById(R.id.text_rate_item_sell_value);
		TextView averageValue = (TextView)
				view.findViewById(R.id.text_rate_item_average_value);
		TextView changeValue = (TextView)
				view.findViewById(R.id.text_rate_item_change_value);
		ImageView changeIcon = (ImageView)
				view.findViewById(R.id.image_rate_item_change_icon);
		ImageView favouriteIcon = (ImageView)
				view.findViewById(R.id.image_rate_item_favourite_icon);
		// A new CurrencyPair per bind keeps one row's values from leaking into the next.
		CurrencyPair currencyPair = new CurrencyPair();
		ReaderPreference reader = new ReaderPreference(context);
		// Read from the preferences on every bind, so a new precision appears as rows are rebound.
		int precision = reader.getDecimalPrecision();

		// Any non-zero isFavourite value, not just 1, marks the pair as a favourite.
		currencyPair
				.setFavourite(
						cursor.getInt(cursor.getColumnIndex("isFavourite"))
								!= 0);
		currencyPair.setInverted(isRatesInverted);
		currencyPair.setBaseCurrency(cursor.getString(cursor
				.getColumnIndex("baseCurrency")));
		currencyPair.setQuoteCurrency(cursor.getString(
				cursor.getColumnIndex("quoteCurrency")));
		currencyPair.setBuyValue(cursor.getFloat(
				cursor.getColumnIndex("buyValue")));
		currencyPair.setSellValue(cursor.getFloat(
				cursor.getColumnIndex("sellValue")));
		currencyPair.setAverageValue(cursor.getFloat(
				cursor.getColumnIndex("averageValue")));
		currencyPair.setPreviousAverageValue(cursor.getFloat(
				cursor.getColumnIndex("previousAverageValue")));
		currencyPair.setChangeInPercent(cursor.getFloat(
				cursor.getColumnIndex("changeInPercent")));
		currencyPair.setRelativeNumber(cursor.getFloat(
				cursor.getColumnIndex("relativeNumber")));

		// Rows are recycled, so the star must be cleared for non-favourites. Otherwise a reused
		// view would keep the previous row's star.
		if (currencyPair.isFavourite()) {
			favouriteIcon.setImageResource(R.drawable.ic_favourite_rates);
		} else {
			favouriteIcon.setImageBitmap(null);
		}
		currencyPairName.setText(currencyPair.getBaseCurrency() + "/"
				+ currencyPair.getQuoteCurrency());
		relativeNumber.setText(ConvertHelper
				.toRelativeNumberString(currencyPair.getRelativeNumber()));
		buyValue.setText(ConvertHelper.toFloatString(
				currencyPair.getRelativeBuyValue(), precision));
		sellValue.setText(ConvertHelper.toFloatString(
				currencyPair.getRelativeSellValue(), precision));
		averageValue.setText(ConvertHelper.toFloatString(
				currencyPair.getRelativeAverageValue(), precision));
		changeValue.setText(ConvertHelper
				.toPercentString(currencyPair.getChangeInPercent()));
		changeIcon.setImageResource(ConvertHelper
				.toChangeIcon(currencyPair.getChangeInPercent()));
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// The base class swaps in the cursor first. A null or empty cursor does not trigger the
		// details callback.
		if (cursor != null && cursor.getCount() > 0) {
			listener.showRateDetails();
		}
	}

	/**
	 * showRateDetails is called each time a non-empty cursor arrives, from this adapter or from
	 * the favourites adapter.
	 */
	public interface RatesCursorListener {

		void showRateDetails();
	}
}
