/*
 * Supplies BaseDetailsActivity with the details icon and a new RateDetailsFragment. For this
 * fragment type the base class restores tab navigation when home is pressed.
 */
package skw.android.apps.finance.forexalarm.activity;

import android.support.v4.app.Fragment;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.fragment.RateDetailsFragment;

public class RateDetailsActivity extends BaseDetailsActivity {

	private static final String LOG = RateDetailsActivity.class.getSimpleName();

	protected int getIcon() {
		return R.drawable.ic_details_light;
	}

	protected Fragment getFragment() {
		return new RateDetailsFragment();
	}
}
