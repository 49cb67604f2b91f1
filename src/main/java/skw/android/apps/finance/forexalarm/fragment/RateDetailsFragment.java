/*
 * Shows the rate details of one currency pair and lets the user invert the rate, mark the pair as
 * a favourite or open a new alarm for it. newInstance packs the pair id, the inverted flag and an
 * alarm id into the arguments. loadComponents reads them, loads the pair from the database and
 * handles the alarm that opened the screen, if there is one. loadForm then writes the pair's
 * values into the widgets that loadView found. loadForm runs again each time the user inverts the
 * rate from the options menu. The inverted flag is kept across recreation through the saved state.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.dialog.NewAlarmDialog;
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

public class RateDetailsFragment extends BaseFragment {

	//**********************************************************************************************
	// Components
	//**********************************************************************************************

	private static final String LOG = "RateDetailsFragment";

	private Currency currency;
	/**
	 * Loaded once in loadComponents; loadForm needs it set and applies the current direction to it
	 * before reading any value.
	 */
	private CurrencyPair currencyPair;
	/**
	 * Starts from the argument, is replaced by the saved state when there is one, and is flipped
	 * by the inverse-rate action; the favourite toggle and NewAlarmDialog both receive it.
	 */
	private boolean isRateInverted;
	/**
	 * Holds -1 when the argument is absent; onCreateOptionsMenu and loadComponents both fill it
	 * from the same argument.
	 */
	private int currencyPairId;
	/**
	 * Kept so that the favourite action can update its own title and icon after each toggle.
	 */
	private MenuItem favouriteItem;

	// Views
	private View view;

	private TextView updateDateTime;
	private TextView currencyPairName;
	private ImageView changeIcon;
	private TextView changeInPercent;
	private TextView buyValue;
	private TextView sellValue;
	private TextView averageValue;
	private TextView changeInValue;
	private TextView spread;
	private TextView openValue;
	private TextView highValue;
	private TextView lowValue;

	//**********************************************************************************************
	// Static service methods
	//**********************************************************************************************

	public static RateDetailsFragment newInstance(int currencyPairId, boolean isRateInverted, int alarmId) {
		RateDetailsFragment fragment = new RateDetailsFragment();

		// These keys must match the ones read in loadComponents, including the spelling
		// "isRateInversed"; an alarmId of -1 means no alarm opened the screen, which is what
		// RateMainFragment passes.
		Bundle arguments = new Bundle();
		arguments.putInt("currencyPairId", currencyPairId);
		arguments.putBoolean("isRateInversed", isRateInverted);
		arguments.putInt("alarmId", alarmId);

		fragment.setArguments(arguments);

		return fragment;
	}

	//**********************************************************************************************
	// Overrides
	//**********************************************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If inflation throws InflateException, the view from this instance's earlier inflation
		// is returned, and loadView looks up its widgets in that same view.
		try {
			view = inflater.inflate(R.layout.rate_details, container, false);
		} catch (InflateException e) {
			// return the already created view
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Uses the same key as the argument, so loadComponents prefers this saved value and an
		// inversion chosen before recreation is kept.
		outState.putBoolean("isRateInversed", isRateInverted);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_rate_details, menu);

		// Reads the id straight from the arguments instead of relying on the field being filled
		// already.
		currencyPairId = getArguments().getInt("currencyPairId", -1);

		DatabaseManager database = DatabaseManager.getInstance(getActivity());

		// The stored favourite state decides the starting title and icon, which ConvertHelper maps
		// from the boolean.
		boolean isFavourite = database.getCurrencyPairById(currencyPairId).isFavourite();

		favouriteItem = menu.findItem(R.id.menu_rate_details_favourite);
		favouriteItem.setTitle(ConvertHelper.toFavouriteTitle(isFavourite));
		favouriteItem.setIcon(ConvertHelper.toFavouriteIcon(isFavourite));

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; only the default branch asks the base class.
		boolean result = true;

		switch (item.getItemId()) {

		case R.id.menu_rate_details_new_alarm: {
			NewAlarmDialog newAlarmDialog = NewAlarmDialog.newInstance(currencyPairId, isRateInverted);
			newAlarmDialog.show(getChildFragmentManager(), NewAlarmDialog.class.getName());

		}
			break;

		case R.id.menu_rate_details_favourite: {
			// The toggle returns the new state, so true means the pair has just become a favourite
			// and the item now offers removal.
			boolean isFavourite = databaseManager.toggleCurrencyPairFavourite(currencyPairId, isRateInverted);

			if (isFavourite) {
				Toast.makeText(context, context.getString(R.string.info_added_to_favourites),
						Toast.LENGTH_SHORT).show();

				favouriteItem.setTitle(R.string.remove_from_favourites);
				favouriteItem.setIcon(R.drawable.ic_favourite_on_light);
			} else {
				Toast.makeText(context, context.getString(R.string.info_removed_from_favourites),
						Toast.LENGTH_SHORT).show();

				favouriteItem.setTitle(R.string.add_to_favourites);
				favouriteItem.setIcon(R.drawable.ic_favourite_off_light);
			}

		}
			break;

		case R.id.menu_rate_details_inverse_rate: {
			// Flipping and then calling loadForm redraws every value in the new direction without
			// reloading the pair from the database.
			isRateInverted = !isRateInverted;

			loadForm();

		}
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	//**********************************************************************************************
	// Load data
	//**********************************************************************************************

	/**
	 * Initialise view widgets
	 */
	@Override
	protected void loadView() {
		// Initialise labels
		currencyPairName = (TextView) view.findViewById(R.id.text_rate_details_currency_pair_name);
		// Every lookup goes through the view kept by onCreateView, so these lookups work only once
		// that view exists.
		updateDateTime = (TextView) view.findViewById(R.id.text_rate_details_update_date_time);

		changeIcon = (ImageView) view.findViewById(R.id.image_rate_details_change_icon);
		changeInPercent = (TextView) view.findViewById(R.id.text_rate_details_change_in_percent);

		buyValue = (TextView) view.findViewById(R.id.text_rate_details_buy_value);
		sellValue = (TextView) view.findViewById(R.id.text_rate_details_sell_value);
		averageValue = (TextView) view.findViewById(R.id.text_rate_details_average_value);
		changeInValue = (TextView) view.findViewById(R.id.text_rate_details_change_in_value);
		spread = (TextView) view.findViewById(R.id.text_rate_details_spread);
		openValue = (TextView) view.findViewById(R.id.text_rate_details_open_value);
		highValue = (TextView) view.findViewById(R.id.text_rate_details_high_value);
		lowValue = (TextView) view.findViewById(R.id.text_rate_details_low_value);
	}

	/**
	 * Load the currency pair and handle an occurred alarm
	 */
	@Override
	protected void loadComponents(Bundle savedInstanceState) {
		// Get currency pair
		currencyPairId = getArguments().getInt("currencyPairId", -1);
		// Read once here; loadForm reuses this object, so database changes made later are not
		// shown until it is loaded again.
		currencyPair = databaseManager.getCurrencyPairById(currencyPairId);

		// Is Rate inverted
		isRateInverted = getArguments().getBoolean("isRateInversed", false);

		if (savedInstanceState != null) {
			// The saved value overrides the argument; when the key is missing, the argument's
			// value is kept as the default.
			isRateInverted = savedInstanceState.getBoolean("isRateInversed", isRateInverted);
		}

		// Check alarm occurred
		int occuredAlarmId = getArguments().getInt("alarmId", -1);

		// An id other than -1 means an alarm opened this screen; it is marked unused first and
		// removed only when the preference asks for that.
		if (occuredAlarmId != -1) {
			// Set alarm as un-used
			databaseManager.setAlarmUnused(occuredAlarmId);

			// If checked, remove alarm from the database
			ReaderPreference pref = new ReaderPreference(context);
			boolean removeOccuredAlarms = pref.isOccuredAlarmsRemoved();

			if (removeOccuredAlarms) {
				databaseManager.removeAlarm(occuredAlarmId);
			}
		}

	}

	/**
	 * Refresh screen with selected data
	 */
	@Override
	protected void loadForm() {
		// Every value below is read after this call. The rates use 6 as ConvertHelper's precision
		// argument, and the average reads as "1 <base> = <average> <quote>".
		currencyPair.setInverted(isRateInverted);

		// Update date time
		updateDateTime.setText(DateFormat.getDateTimeInstance().format(new Date(currencyPair.getUpdateDateTime())));

		// Currency pair name
		currencyPairName.setText(currencyPair.getBaseCurrency() + "/" + currencyPair.getQuoteCurrency());

		// Icon
		int changedInValueIcon = ConvertHelper.toChangeIcon(currencyPair.getChangeInValue());
		// Resource id 0 is not a valid drawable, so when the change in value maps to 0 the icon is
		// taken from the change in percent.
		changeIcon.setImageResource(changedInValueIcon == 0 ? ConvertHelper.toChangeIcon(currencyPair
				.getChangeInPercent()) : changedInValueIcon);

		// Change in percent
		changeInPercent.setText(ConvertHelper.toPercentString(currencyPair.getChangeInPercent()));

		// Change in value
		changeInValue.setText(ConvertHelper.toChangedFloatString(currencyPair.getChangeInValue()));

		// Average value
		averageValue.setText(new StringBuilder("1").append(" ").append(currencyPair.getBaseCurrency()).append(" = ")
				.append(ConvertHelper.toFloatString(currencyPair.getAverageValue(), 6)).append(" ")
				.append(currencyPair.getQuoteCurrency()));

		// Buy value
		buyValue.setText(ConvertHelper.toFloatString(currencyPair.getBuyValue(), 6));

		// Sell value
		sellValue.setText(ConvertHelper.toFloatString(currencyPair.getSellValue(), 6));

		// Spread value
		spread.setText(ConvertHelper.toFloatString(currencyPair.getSpread(), 6));

		// Open value
		openValue.setText(ConvertHelper.toFloatString(currencyPair.getOpenValue(), 6));

		// High value
		highValue.setText(ConvertHelper.toFloatString(currencyPair.getHighValue(), 6));

		// Low value
		lowValue.setText(ConvertHelper.toFloatString(currencyPair.getLowValue(), 6));
	}

}
