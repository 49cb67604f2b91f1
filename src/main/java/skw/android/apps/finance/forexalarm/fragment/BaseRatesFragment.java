/*
 * Abstract base for rate-list screens. It inflates the rates layout and reads the currency id from
 * the arguments, falling back to favourites. It restores the list position from saved state and
 * registers the list for a context menu. A chosen rate is sent to an in-place details fragment or
 * to a details activity, depending on the host's tablet flag. The host activity must implement
 * CommunicationInterface, and subclasses must assign listView, updateDateTime and updating,
 * because this class's loadView leaves them unset.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.adapter.RatesCursorAdapter;
import skw.android.apps.finance.forexalarm.db.datasource.CurrencyDataSource;
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;
import skw.android.apps.finance.forexalarm.interf.CommunicationInterface;

@SuppressWarnings({"deprecation", "unused"})
public abstract class BaseRatesFragment extends BaseFragment implements RatesCursorAdapter.RatesCursorListener {
    private static final String LOG = BaseRatesFragment.class.getSimpleName();
    protected ListView listView;
    protected View view;
    protected TextView updateDateTime;
    protected ProgressBar updating;
    protected int currentRatePosition;
    protected CommunicationInterface communication;
    protected int currencyId;
    protected boolean isRatesInverted;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the hosting activity does not implement
        // CommunicationInterface.
        communication = (CommunicationInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflation fails, the exception is swallowed and the field's current value, null
            // on first use, is returned.
            view = inflater.inflate(R.layout.rates, container, false);
        } catch (InflateException ignored) {
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // loadComponents reads the position back under the same key after recreation.
        outState.putInt("currentRatePosition", currentRatePosition);
    }

    @Override
    protected void loadView() {
    }

    @Override
    protected void loadComponents(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Currency id falls back to the favourites when there are no arguments or the key is
            // missing.
            currencyId = getArguments().getInt("currencyId", CurrencyDataSource.FAVOURITES);
        } else {
            currencyId = CurrencyDataSource.FAVOURITES;
        }

        // The position starts at 0, so a fresh start, or saved state without the key, begins at
        // the top of the list.
        currentRatePosition = 0;
        if (savedInstanceState != null) {
            currentRatePosition = savedInstanceState.getInt("currentRatePosition", currentRatePosition);
        }
    }

    @Override
    protected void loadForm() {
        // listView must already be set by a subclass's loadView, which runs before this hook.
        registerForContextMenu(listView);
    }

    // The timestamp shows as a short date when ConvertHelper.isNewDay is true, otherwise as a
    // short time, both in the default locale.
    protected void setUpdateDateTime(long dateTime) {
        if (ConvertHelper.isNewDay(dateTime)) {
            updateDateTime.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(dateTime)));
        } else {
            updateDateTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(dateTime)));
        }
    }

    protected void showRateDetails(int position, boolean isRateInverted) {
        // The adapter's long row id is narrowed to int, the type the details calls take.
        int id = (int) listView.getAdapter().getItemId(position);
        currentRatePosition = position;

        if (communication.isTablet()) {
            // On a tablet the row is checked so it stays highlighted next to the details pane.
            listView.setItemChecked(position, true);
            communication.startRateDetailsFragment(id, isRateInverted);
        } else {
            communication.startRateDetailsActivity(id, isRateInverted);
        }
    }

    protected void checkUpdating(boolean isUpdating) {
        if (isUpdating) {
            // GONE also frees the bar's space in the layout, not just its pixels.
            updating.setVisibility(View.VISIBLE);
        } else {
            updating.setVisibility(View.GONE);
        }
    }
}
