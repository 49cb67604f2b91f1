/*
 * Hosts one detail fragment that subclasses choose through getIcon and getFragment, under a light
 * or dark theme read from the reader preferences. onCreate applies the theme and sets up the
 * action bar with an up button. In landscape with tablet mode set to landscape it closes at once.
 * Otherwise, on a fresh start, it places the subclass fragment with the intent's extras. Pressing
 * home acts as back.
 */
package skw.android.apps.finance.forexalarm.activity;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.fragment.RateDetailsFragment;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

public class BaseDetailsActivity extends FragmentActivity {

	private static final String LOG = BaseDetailsActivity.class.getSimpleName();

	/**
	 * Set only on a fresh start. After recreation from saved state it stays null, so the tab
	 * switch in onOptionsItemSelected does not run.
	 */
	private Fragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because a theme set afterwards does not reach views that
		// are already inflated.
		setRightTheme();

		setContentView(R.layout.activity_main);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		ReaderPreference reader = new ReaderPreference(getApplicationContext());
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& reader.getTabletMode() == ReaderPreference.TABLET_MODE_LANDSCAPE) {
			finish();
			// Passing zero for both animations closes the screen with no visible transition.
			overridePendingTransition(0, 0);
		} else if (savedInstanceState == null) {
			// When state is restored, the fragment manager re-adds the earlier fragment itself.
			// Adding only on a fresh start keeps a single copy in the content container.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			getActionBar().setIcon(getIcon());
			fragment = getFragment();
			fragment.setArguments(getIntent().getExtras());
			transaction.replace(R.id.content, fragment);
			transaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			if (fragment instanceof RateDetailsFragment) {
				getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			}
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	protected int getIcon() {
		return 0;
	};

	/**
	 * Subclasses must override this, because the null default fails at setArguments in onCreate.
	 */
	protected Fragment getFragment() {
		return null;
	};

	private void setRightTheme() {
		ReaderPreference readerPreference = new ReaderPreference(this);
		String theme = readerPreference.getTheme();
		if (theme.equals(ReaderPreference.THEME_DARK)) {
			setTheme(R.style.AppDarkTheme);
		} else {
			setTheme(R.style.AppLightTheme);
		}
	}
}
