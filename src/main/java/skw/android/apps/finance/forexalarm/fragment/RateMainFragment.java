/*
 * Hosts the rates screen. On first creation it puts a CurrenciesFragment into its currencies
 * container, and on request it swaps a new RateDetailsFragment into its details container. The
 * static isTablet reports whether the last inflated layout shows that details container, which
 * tells two-pane layouts from single-pane ones.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import skw.android.apps.finance.forexalarm.R;

public class RateMainFragment extends BaseFragment {
	
	//**********************************************************************************************
	// Components
	//**********************************************************************************************
	
	private static final String LOG = "RateMainFragment";
	
	// Views
	private static View view;
	
	//**********************************************************************************************
	// Static service methods
	//**********************************************************************************************
	
	public static boolean isTablet() {
		// Reads the static view from the most recent onCreateView of any instance, so it needs one
		// to have run; false means the layout has no details container or hides it.
		View fragmentLayout = view.findViewById(R.id.fragment_rate_details);
		return fragmentLayout != null && fragmentLayout.getVisibility() == View.VISIBLE;
	}
	
	//**********************************************************************************************
	// Overrides
	//**********************************************************************************************	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// If inflation throws, the view kept from an earlier inflation is returned.
			view = inflater.inflate(R.layout.rate_main, container, false);
		} catch (InflateException e) {
			// return the already created view
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Show currencies fragment
		if (savedInstanceState == null) {
			// Skipped when state is restored, so the restored child fragment is not added a second
			// time.
			showFragment(R.id.fragment_currencies, new CurrenciesFragment(), CurrenciesFragment.class.getName());
		}
	}

	//**********************************************************************************************
	// Start fragments
	//**********************************************************************************************	
	
	public void startRateDetailsFragment(int currencyPairId, boolean isRateInverted) {
        // Replace drops any details fragment already shown; the -1 alarm id means no alarm
        // handling runs in the new fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_rate_details, 
        		RateDetailsFragment.newInstance(currencyPairId, isRateInverted, -1)).
        		setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
}
