/*
 * Shows the rate list of one currency as a page. The list is fed by a RatesCursorAdapter that a
 * RatesLoader fills, and clicking a row opens that rate's details. A long press opens a context
 * menu that adds an alarm or toggles the pair as a favourite. In two-pane layouts the chosen row
 * stays checked next to the details pane. The rate direction for the whole page comes from the
 * stored currency.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.adapter.RatesCursorAdapter;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.dialog.NewAlarmDialog;
import skw.android.apps.finance.forexalarm.loader.RatesLoader;

public class RatesFragment extends BaseRatesFragment {
	
	//**********************************************************************************************
	// Components
	//**********************************************************************************************

	private static final String LOG = "RatesFragment";
	
	/**
	 * loadForm builds a new adapter each time it runs; the loader started in onResume gets
	 * whatever this field holds at that moment.
	 */
	protected RatesCursorAdapter ratesAdapter;
	
	//**********************************************************************************************
	// Static service methods
	//**********************************************************************************************
	
	public static RatesFragment newInstance(int currencyId) {
		RatesFragment fragment = new RatesFragment();
		
		Bundle arguments = new Bundle();
        arguments.putInt("currencyId", currencyId);
 
        fragment.setArguments(arguments);
        
		return fragment;
	}
	
	//**********************************************************************************************
	// Overriding
	//**********************************************************************************************
	
	@Override
	public void onResume() {
		// Runs on each resume, but initLoader keeps an existing loader with the same id instead of
		// starting another, so each currency id has its own loader.
		super.onResume();

		// Loader id is offset by the currency id
		getLoaderManager().initLoader(64735 + currencyId, null, 
				new RatesLoader(context, ratesAdapter, currencyId));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		if (view instanceof ListView) {
			// The adapter's row id of the pressed row serves as the currency pair id.
			long currencyPairId = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
			
			boolean isFavourite = databaseManager.getCurrencyPairById((int) currencyPairId).isFavourite();
			
			// A pair that is already a favourite gets the "off" menu; any other pair gets the "on"
			// menu.
			if (isFavourite) {
				getActivity().getMenuInflater().inflate(R.menu.menu_context_rate_off, menu);
			} else {
				getActivity().getMenuInflater().inflate(R.menu.menu_context_rate_on, menu);
			}
		}
	}
	
	@Override 
	public boolean onContextItemSelected(MenuItem item) { 
		// Every page of the pager is offered the item; only the shown page's row was pressed.
		if (!getUserVisibleHint()) {
			return false;
		}
		boolean result = true;

		// As in onCreateContextMenu, info.id is the pressed row's id, cast to int as the currency
		// pair id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {
			
		case R.id.menu_context_rate_new_alarm: {
			// The dialog gets the page-wide direction rather than one chosen per pair.
			NewAlarmDialog newAlarmDialog = NewAlarmDialog.newInstance((int) info.id, isRatesInverted);
			newAlarmDialog.show(getChildFragmentManager(), NewAlarmDialog.class.getName());
			
		} break;
			
		case R.id.menu_context_rate_favourite: {
			// Toggle favourite currency pair
			boolean isFavourite = databaseManager.toggleCurrencyPairFavourite((int) info.id, isRatesInverted);
			
			// The toggle returns the new state, and only the toast wording depends on it here.
			if (isFavourite) {
				Toast.makeText(context, context.getString(R.string.info_added_to_favourites), Toast.LENGTH_SHORT).show();
				
			} else {
				Toast.makeText(context, context.getString(R.string.info_removed_from_favourites), Toast.LENGTH_SHORT).show();
			}
			
		} break;
			
		default:
			// Items not handled here go to the base class, which decides the result.
			result = super.onContextItemSelected(item);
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
		// Initialise views
		updateDateTime = (TextView) view.findViewById(R.id.text_rates_update_date_time);
		updating = (ProgressBar) view.findViewById(R.id.label_rates_updating);
		// Each lookup goes through the inherited view, so this runs only once that view exists.
		listView = (ListView) view.findViewById(R.id.list_rates);
		
		// Show a progress bar while the list is empty
		listView.setEmptyView(view.findViewById(R.id.progress_rates_loading));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// On two-pane layouts the row is checked so that it stays highlighted beside the
				// details pane; single-pane layouts skip this.
				if (communication.isTablet()) {
					// Checked item for detail fragment
					listView.setItemChecked(position, true);
				}
				
				showRateDetails(position, isRatesInverted);
			}
		});
	}

	/**
	 * Refresh screen with selected data
	 */
	@Override
	protected void loadForm() {
		// Re-read on each loadForm so that the direction, the updating state and the update time
		// are current.
		Currency currency = databaseManager.getCurrencyById(currencyId);
		
		isRatesInverted = currency.isInverted();
		
		// Checking if the currencies are in updating state
		checkUpdating(currency.isUpdating());
		
		// Setting last update date time of the currencies
		setUpdateDateTime(currency.getUpdateDateTime());
		
		// The adapter starts with no cursor, so the list is empty and the progress bar set as its
		// empty view shows until rows arrive.
		ratesAdapter = new RatesCursorAdapter(context, null, R.layout.rate_item, isRatesInverted, this);
		listView.setAdapter(ratesAdapter);
		
		// The base loadForm runs only after the new adapter is attached.
		super.loadForm();
	}
	
	@Override
	public void showRateDetails() {
		// Only in two-pane layouts: single choice keeps at most one row checked, and the details
		// of currentRatePosition are shown right away.
		if (communication.isTablet()) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			showRateDetails(currentRatePosition, isRatesInverted);
		}
	}
		
}
