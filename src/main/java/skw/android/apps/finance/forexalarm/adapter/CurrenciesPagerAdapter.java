/*
 * Feeds a ViewPager one page per cursor row. Page 0 is always the favourites list. Later pages are
 * RatesFragment instances built from the row's _id and titled from its name column. changeCursor
 * stores a non-null cursor, rebuilds all pages and notifies the listener. Pages the pager destroys
 * are also removed from their fragment manager.
 */
package skw.android.apps.finance.forexalarm.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import skw.android.apps.finance.forexalarm.fragment.FavouriteRatesFragment;
import skw.android.apps.finance.forexalarm.fragment.RatesFragment;

public class CurrenciesPagerAdapter extends FragmentPagerAdapter {

	private static final String LOG = CurrenciesPagerAdapter.class
			.getSimpleName();

	private Cursor cursor;
	private CurrencyPagerListener listener;

	public CurrenciesPagerAdapter(FragmentManager fragmentManager,
			CurrencyPagerListener listener) {
		super(fragmentManager);
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		if (cursor == null) {
			fragment = null;
		} else if (position == 0) {
			fragment = new FavouriteRatesFragment();
		} else {
			// Row 0 still counts in getCount, but its _id and name are never used for a page,
			// since position 0 is always the favourites page.
			fragment = RatesFragment.newInstance((int) getItemId(position));
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title;
		if (cursor == null) {
			title = "";
		} else if (position == 0) {
			title = "FAVOURITES";
		} else {
			// Moves the shared cursor, so other readers must position it themselves, as getItemId
			// does.
			cursor.moveToPosition(position);
			title = cursor.getString(cursor.getColumnIndex("name"));
		}
		return title;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a new cursor
		// replaces all tabs.
		return POSITION_NONE;
	}

	@Override
	public long getItemId(int position) {
		long id;
		if (cursor == null || !cursor.moveToPosition(position)) {
			id = -1;
		} else {
			id = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		return id;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Beyond the detach done by super, this removes the fragment from its manager, so a
		// destroyed page is not reattached later.
		if (position <= getCount()) {
			FragmentManager manager = ((Fragment) object).getFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove((Fragment) object);
			trans.commit();
		}
	}

	public void changeCursor(Cursor cursor) {
		if (cursor != null) {
			this.cursor = cursor;
			notifyDataSetChanged();
			listener.showCurrency();
		}
	}

	public interface CurrencyPagerListener {

		void showCurrency();
	}
}
