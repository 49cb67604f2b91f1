/*
 * Supplies BaseDetailsActivity with the new-alarm icon and a new NewAlarmFragment, which the base
 * class fills with the intent's extras and places in the content container.
 */
package skw.android.apps.finance.forexalarm.activity;

import android.support.v4.app.Fragment;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.fragment.NewAlarmFragment;

public class NewAlarmActivity extends BaseDetailsActivity {

	private static final String LOG = NewAlarmActivity.class.getSimpleName();

	protected int getIcon() {
		return R.drawable.ic_new_alarm_light;
	}

	protected Fragment getFragment() {
		return new NewAlarmFragment();
	}
}
