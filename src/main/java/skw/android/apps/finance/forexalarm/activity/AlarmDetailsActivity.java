/*
 * Supplies BaseDetailsActivity with the details icon and a new AlarmDetailsFragment, which the
 * base class shows with the launching intent's extras as its arguments.
 */
package skw.android.apps.finance.forexalarm.activity;

import android.support.v4.app.Fragment;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.fragment.AlarmDetailsFragment;

public class AlarmDetailsActivity extends BaseDetailsActivity {

	private static final String LOG = AlarmDetailsActivity.class.getSimpleName();

	protected int getIcon() {
		return R.drawable.ic_details_light;
	}

	protected Fragment getFragment() {
		return new AlarmDetailsFragment();
	}
}
