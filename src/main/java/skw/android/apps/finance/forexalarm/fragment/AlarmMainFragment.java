/*
 * Hosts the alarm list in one container and, when the layout shows a details container, one
 * alarm's details beside it. The inflated layout is kept in a static field that the static
 * isTablet inspects, so isTablet only works after onCreateView has run. The start methods replace
 * whatever is in the details pane with either a details fragment or a new-alarm fragment.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import skw.android.apps.finance.forexalarm.R;

/**
 * Fragment hosting the alarm list and, on tablets, the alarm details.
 */
public class AlarmMainFragment extends BaseFragment {
    private static final String LOG = AlarmMainFragment.class.getSimpleName();

    /**
     * Static so that isTablet can be called without an instance. It holds the most recently
     * inflated layout and stays null until the first inflation.
     */
    private static View view;

    public static boolean isTablet() {
        View setAlarmDetailsFragment = view.findViewById(R.id.fragment_alarm_details);
        return setAlarmDetailsFragment != null && setAlarmDetailsFragment.getVisibility() == View.VISIBLE;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AlarmMainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            view = inflater.inflate(R.layout.alarm_main, container, false);
        } catch (InflateException ex) {
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On recreation the framework restores the fragments it already holds, so the list is
        // added only on a fresh start and is never added twice.
        if (savedInstanceState == null) {
            // Add the alarms fragment
            startAlarmsFragment();
        }
    }

    public void startAlarmDetailsFragment(int id) {
        // Replacing rather than adding keeps at most one fragment in the details container.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_alarm_details, AlarmDetailsFragment.newInstance(id)).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    public void startNewAlarmFragment() {
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_alarm_details, new NewAlarmFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    private void startAlarmsFragment() {
        showFragment(R.id.fragment_alarms, new AlarmsFragment(), AlarmsFragment.class.getName());
    }
}
