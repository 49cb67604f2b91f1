/*
 * Shows the favourite currency pairs for one currency's page and opens rate details or actions for
 * them. loadForm reads the currency, which sets the page's inversion flag, the update state and
 * the update time, and then builds the cursor adapter. On every resume a loader is handed that
 * adapter to fill it. Row clicks and context-menu actions look up the pressed pair by its row id.
 * The direction passed on is the pair's own inverted flag combined by inequality with the page's
 * flag.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.adapter.FavouriteRatesCursorAdapter;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.dialog.NewAlarmDialog;
import skw.android.apps.finance.forexalarm.loader.FavouriteRatesLoader;

public class FavouriteRatesFragment extends BaseRatesFragment {
	
	private static final String LOG = FavouriteRatesFragment.class.getSimpleName();

	/**
	 * Built in loadForm with no cursor; the loader started in onResume is given this instance and
	 * fills it.
	 */
	protected FavouriteRatesCursorAdapter ratesAdapter;
	
	/**
	 * The same loader id is used on each resume, so LoaderManager.initLoader reuses an existing
	 * loader for that id rather than starting a second one.
	 */
	@Override
	public void onResume() {		
		super.onResume();
		
		//Reloading data
		getLoaderManager().initLoader(54764735, null, new FavouriteRatesLoader(context, ratesAdapter));
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Adds the favourite-row actions handled in onContextItemSelected.
		getActivity().getMenuInflater().inflate(R.menu.menu_context_fav_rate, menu);		
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Every page of the pager is offered the item; only the shown page's row was pressed.
		if (!getUserVisibleHint()) {
			return false;
		}
		// Only the default branch can report false, by deferring to the base class.
		boolean processed = true;
		
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.menu_context_rate_new_alarm:
			// The row id is narrowed to int and used as the currency pair id, and the direction
			// combines the pair's flag with the page's, as in the click handler.
			boolean isInverted = databaseManager.getCurrencyPairById((int) menuInfo.id).isInverted();
			NewAlarmDialog.newInstance((int) menuInfo.id, isInverted != isRatesInverted).show(getChildFragmentManager(), NewAlarmDialog.class.getName());
			break;
		case R.id.menu_context_rate_favourite:
			// On this list the pair is already a favourite, so the toggle is reported to the user
			// as a removal.
			databaseManager.toggleCurrencyPairFavourite((int)menuInfo.id, false);
			
			Toast.makeText(context, context.getString(R.string.info_removed_from_favourites), Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_context_rate_inverse_rate:
			// No notice is shown; the flag it changes is read again by the next click or dialog
			// through getCurrencyPairById.
			databaseManager.invertCurrencyPairRates((int)menuInfo.id);
			break;
		default:
			processed = super.onContextItemSelected(item);	
			break;
		}
		
		return processed;
	}

	@Override
	protected void loadView() {
		updateDateTime = (TextView)view.findViewById(R.id.text_rates_update_date_time);
		updating = (ProgressBar)view.findViewById(R.id.label_rates_updating);
		listView = (ListView)view.findViewById(R.id.list_rates);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg) {
				// On tablets the pressed row stays checked.
				if (communication.isTablet()) {
					listView.setItemChecked(position, true);
				}
				
				// The adapter's row id is the currency pair id, narrowed to int.
				int rateId = (int)listView.getAdapter().getItemId(position);
				boolean isInverted = databaseManager.getCurrencyPairById(rateId).isInverted();
				// Example: a pair flagged inverted on a page flagged inverted gives true != true,
				// so false is passed and the two inversions cancel.
				showRateDetails(position, isInverted != isRatesInverted);
			}
		});
	}

	@Override
	protected void loadForm() {
		final Currency currency = databaseManager.getCurrencyById(currencyId);
		// Must be set before the adapter is built, since the adapter takes the flag when it is
		// created.
		isRatesInverted = currency.isInverted();
		checkUpdating(currency.isUpdating());
		setUpdateDateTime(currency.getUpdateDateTime());
		
		ratesAdapter = new FavouriteRatesCursorAdapter(context, null, R.layout.rate_fav_item, isRatesInverted, this);
		listView.setAdapter(ratesAdapter);
		
		// Runs after the adapter is attached to the list.
		super.loadForm();
	}

	@Override
	public void showRateDetails() {
		// Does nothing on phones. On tablets it switches the list to single choice and reopens the
		// details for currentRatePosition with the same combined direction as a click.
		if (communication.isTablet()) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			int rateId = (int)listView.getAdapter().getItemId(currentRatePosition);
			boolean isInverted = databaseManager.getCurrencyPairById(rateId).isInverted();
			showRateDetails(currentRatePosition, isInverted != isRatesInverted);
		}
	}

}
