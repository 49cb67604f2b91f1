/*
 * Carries one widget id in its arguments under "widgetId". WidgetMainFragment creates it through
 * newInstance and puts it into its details container.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.os.Bundle;
import android.view.View;

public class WidgetDetailsFragment extends BaseFragment {

	//**********************************************************************************************
	// Components
	//**********************************************************************************************

	private static final String LOG = "WidgetDetailsFragment";

	// Views
	private static View view;

	//**********************************************************************************************
	// Static service methods
	//**********************************************************************************************

	public static WidgetDetailsFragment newInstance(int widgetId) {
		WidgetDetailsFragment fragment = new WidgetDetailsFragment();

		Bundle arguments = new Bundle();
		// The id is stored only in the arguments, so it survives when the fragment is recreated.
		arguments.putInt("widgetId", widgetId);

		fragment.setArguments(arguments);

		return fragment;
	}

}
