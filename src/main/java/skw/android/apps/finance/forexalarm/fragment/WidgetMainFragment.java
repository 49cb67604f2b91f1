/*
 * Hosts the widgets screen. On first creation it puts a WidgetsPagerFragment into its widgets
 * container, and on request it swaps a new WidgetDetailsFragment into its details container. The
 * static isTablet reports whether the last inflated layout shows that details container.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import skw.android.apps.finance.forexalarm.R;

public class WidgetMainFragment extends BaseFragment {
	
	//**********************************************************************************************
	// Components
	//**********************************************************************************************
	
	private static final String LOG = "WidgetMainFragment";
	
	// Views
	private static View view;

	//**********************************************************************************************
	// Static service methods
	//**********************************************************************************************

	public static boolean isTablet() {
		// Reads the static view from the most recent onCreateView of any instance, so it needs one
		// to have run; false means the layout has no details container or hides it.
		View fragmentLayout = view.findViewById(R.id.fragment_widget_details);
		return fragmentLayout != null && fragmentLayout.getVisibility() == View.VISIBLE;
	}	

	//**********************************************************************************************
	// Overrides
	//**********************************************************************************************	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// If inflation throws, the view kept from an earlier inflation is returned.
			view = inflater.inflate(R.layout.widget_main, container, false);
		} catch (InflateException e) {
			// return the already created view
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Show widgets fragment
		if (savedInstanceState == null) {
			// Skipped when state is restored, so the restored pager fragment is not added a second
			// time.
			showFragment(R.id.fragment_widgets, new WidgetsPagerFragment(), WidgetsPagerFragment.class.getName());
		}
	}

	//**********************************************************************************************
	// Start fragments
	//**********************************************************************************************	
	
	public void startWidgetDetailsFragment(int currentWidgetId) {
		// Replace drops any details fragment already shown and fades the new one in for the given
		// widget id.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.fragment_widget_details, WidgetDetailsFragment.newInstance(currentWidgetId))
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
}
