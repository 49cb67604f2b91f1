/*
 * Lists the alarms in a ListView that a loader feeds through AlarmsCursorAdapter, and routes taps,
 * the add menu item and the remove context item to the host. The host activity must implement
 * CommunicationInterface. Its isTablet answer decides whether details open in a fragment beside
 * the list or in a separate activity. The last shown position is kept in currentPosition and in
 * the saved state, so that on tablets the adapter's callback can reopen the same row after the
 * data reloads.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.adapter.AlarmsCursorAdapter;
import skw.android.apps.finance.forexalarm.dialog.RemoveAlarmDialog;
import skw.android.apps.finance.forexalarm.interf.CommunicationInterface;
import skw.android.apps.finance.forexalarm.loader.AlarmsLoader;

/**
 * Fragment for displaying the active alarms.
 */
public class AlarmsFragment extends BaseFragment implements AlarmsCursorAdapter.AlarmsCursorListener {
    private static final String LOG = AlarmsFragment.class.getSimpleName();

    private View view;

    // UI references
    private ListView listView;

    // Current state
    private int currentPosition;

    // Listeners
    private CommunicationInterface communication;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AlarmsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // CommunicationInterface.
        communication = (CommunicationInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            view = inflater.inflate(R.layout.alarms, container, false);
        } catch (InflateException ex) {
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read back in loadComponents.
        outState.putInt("currentAlarmPosition", currentPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu items
        inflater.inflate(R.menu.menu_alarms, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Add
            case R.id.menu_alarms_add: {
                showNewAlarm();
                result = true;
                break;
            }

            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.menu_context_alarm, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean result;

        switch (item.getItemId()) {
            case R.id.menu_context_alarm_remove: {
                // info.id is the row id the adapter reports for the long-pressed item, narrowed to
                // int for the dialog.
                RemoveAlarmDialog.newInstance((int) info.id).show(getChildFragmentManager(), RemoveAlarmDialog.class.getName());
                result = true;
                break;
            }
            default: {
                result = super.onContextItemSelected(item);
            }
        }

        return result;
    }

    /**
     * Called from the adapter. On tablets it reopens the details for the remembered position, or
     * the last row when that position is gone; on phones it does nothing.
     */
    @Override
    public void showAlarmDetails() {
        if (communication.isTablet()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // For example, with currentPosition 5 and only 3 rows left, the details for position 2
            // are shown.
            showAlarmDetails(Math.min(currentPosition, listView.getAdapter().getCount() - 1));
        }
    }

    @Override
    protected void loadView() {
        listView = (ListView) view.findViewById(R.id.list_alarms);
        // The label is shown in place of the list while the adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.label_alarms_empty));
    }

    @Override
    protected void loadComponents(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentAlarmPosition", 0);
        } else {
            currentPosition = 0;
        }
    }

    @Override
    protected void loadForm() {
        // The adapter starts without a cursor; the loader below supplies the data.
        AlarmsCursorAdapter alarmsAdapter = new AlarmsCursorAdapter(context, null, R.layout.alarm_item, this);
        listView.setAdapter(alarmsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                if (communication.isTablet()) {
                    listView.setItemChecked(position, true);
                }
                showAlarmDetails(position);
            }
        });
        registerForContextMenu(listView);
        // initLoader reuses a loader already registered under this id, for example after
        // recreation, instead of starting a new one.
        getLoaderManager().initLoader(41453, null, new AlarmsLoader(context, alarmsAdapter));
    }

    private void showNewAlarm() {
        if (communication.isTablet()) {
            communication.startNewAlarmFragment();
        } else {
            communication.startNewAlarmActivity();
        }
    }

    /**
     * Shows the alarm details for the given adapter position.
     *
     * @param position The position in the adapter.
     */
    private void showAlarmDetails(int position) {
        // The adapter's row id is passed on as the alarm id. The position is remembered so that
        // showAlarmDetails() can reselect it after a reload.
        int id = (int) listView.getAdapter().getItemId(position);
        currentPosition = position;

        if (communication.isTablet()) {
            listView.setItemChecked(position, true);
            communication.startAlarmDetailsFragment(id);
        } else {
            communication.startAlarmDetailsActivity(id);
        }
    }

    private void showRateDetails(int id) {
        if (communication.isTablet()) {
            communication.startRateDetailsFragment(id, false);
        } else {
            communication.startRateDetailsActivity(id, false);
        }
    }
}
