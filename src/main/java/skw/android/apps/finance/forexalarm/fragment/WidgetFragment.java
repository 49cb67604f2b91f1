/*
 * Carries one widget id in its arguments under "widgetId". newInstance is the way to create it
 * with that id.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.os.Bundle;

public class WidgetFragment extends BaseFragment {

	//**********************************************************************************************
	// Components
	//**********************************************************************************************

	private static final String LOG = "WidgetsFragment";
	
	//**********************************************************************************************
	// Static service methods
	//**********************************************************************************************

	public static WidgetFragment newInstance(int widgetId) {
		WidgetFragment fragment = new WidgetFragment();
		
		Bundle arguments = new Bundle();
		// The key is "widgetId", the same one WidgetDetailsFragment uses.
		arguments.putInt("widgetId", widgetId);
		
		fragment.setArguments(arguments);
		
		return fragment;
	}
	
}
