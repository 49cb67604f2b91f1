/*
 * Tabbed rates screen. A ViewPager backed by CurrenciesPagerAdapter shows one page per currency
 * and stays in step with the action-bar tabs both ways: selecting a tab moves the pager, and
 * swiping a page selects the tab. onResume starts a CurrenciesLoader with the adapter, the action
 * bar and this fragment as its CurrencyPagerListener, whose showCurrency reselects the remembered
 * position. The options menu adds, refreshes, inverts or removes the current currency. Adding
 * stops at 100 pages and removing needs more than 1, and favourites can never be removed.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.adapter.CurrenciesPagerAdapter;
import skw.android.apps.finance.forexalarm.db.datasource.CurrencyDataSource;
import skw.android.apps.finance.forexalarm.dialog.AddCurrencyDialog;
import skw.android.apps.finance.forexalarm.dialog.RemoveCurrencyDialog;
import skw.android.apps.finance.forexalarm.loader.CurrenciesLoader;
import skw.android.apps.finance.forexalarm.web.NetworkManager;

@SuppressWarnings({"unused", "deprecation"})
public class CurrenciesFragment extends BaseFragment implements ActionBar.TabListener, CurrenciesPagerAdapter.CurrencyPagerListener {
    private static final String LOG = CurrenciesFragment.class.getSimpleName();
    private static final int MAX_CURRENCIES = 100;
    private static final int MIN_CURRENCIES = 1;

    private View view;
    private CurrenciesPagerAdapter currenciesAdapter;
    private int currentCurrencyPosition;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.currencies, container, false);
        } catch (InflateException ignored) {
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a loader with this id already exists it is reused, and the new callbacks object
        // replaces the old one.
        getLoaderManager().initLoader(69553467, null, new CurrenciesLoader(context, currenciesAdapter, getActivity().getActionBar(), this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key says "Name" but it holds the tab index; loadComponents reads the same key.
        currentCurrencyPosition = getActivity().getActionBar().getSelectedNavigationIndex();
        outState.putInt("currentCurrencyName", currentCurrencyPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_rates, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The position is refreshed before dispatch, so every handler acts on the tab currently
        // selected.
        currentCurrencyPosition = getActivity().getActionBar().getSelectedNavigationIndex();
        switch (item.getItemId()) {
            case R.id.menu_rates_add_currency: {
                showAddCurrency();
                break;
            }
            case R.id.menu_rates_refresh: {
                refresh();
                break;
            }
            case R.id.menu_rates_inverse_rates: {
                // Inversion acts on the currency of the page the pager shows, with the adapter's
                // long id narrowed to int.
                databaseManager.invertCurrencyRates((int) currenciesAdapter.getItemId(viewPager.getCurrentItem()));
                break;
            }
            case R.id.menu_rates_remove_currency: {
                showRemoveCurrency();
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    public void showCurrency() {
        try {
            // Failures, for example a position with no tab yet, are swallowed and leave the
            // selection unchanged.
            getActivity().getActionBar().setSelectedNavigationItem(currentCurrencyPosition);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void loadView() {
        viewPager = (ViewPager) view.findViewById(R.id.pager_currencies);
    }

    @Override
    protected void loadComponents(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentCurrencyPosition = savedInstanceState.getInt("currentCurrencyName", 0);
        } else {
            currentCurrencyPosition = 0;
        }
    }

    @Override
    protected void loadForm() {
        // The child fragment manager nests the page fragments inside this fragment.
        currenciesAdapter = new CurrenciesPagerAdapter(getChildFragmentManager(), this);
        viewPager.setAdapter(currenciesAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    getActivity().getActionBar().setSelectedNavigationItem(position);
                    CurrenciesFragment.this.currentCurrencyPosition = position;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab callbacks can arrive before loadView has set the pager, so a null pager is skipped.
        // The false argument jumps straight to the page without scrolling.
        if (viewPager != null) {
            viewPager.setCurrentItem(tab.getPosition(), false);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    private void showAddCurrency() {
        // With 99 pages the dialog opens; with 100 a toast says no more can be added.
        if (currenciesAdapter.getCount() < MAX_CURRENCIES) {
            new AddCurrencyDialog().show(getChildFragmentManager(), AddCurrencyDialog.class.getName());
        } else {
            Toast.makeText(context, R.string.info_no_more_rates, Toast.LENGTH_LONG).show();
        }
    }

    private void refresh() {
        NetworkManager networkManager = new NetworkManager(context);
        if (!networkManager.isOnline()) {
            Toast.makeText(context, R.string.info_connection_failed, Toast.LENGTH_SHORT).show();
        } else {
            // The currency to download is taken from the selected tab index, not from the pager.
            currentCurrencyPosition = getActivity().getActionBar().getSelectedNavigationIndex();
            networkManager.downloadForCurrency((int) currenciesAdapter.getItemId(currentCurrencyPosition));
        }
    }

    private void showRemoveCurrency() {
        // the favourites currency cannot be removed
        if (currenciesAdapter.getItemId(viewPager.getCurrentItem()) == CurrencyDataSource.FAVOURITES) {
            Toast.makeText(context, R.string.info_cant_remove_favourites, Toast.LENGTH_LONG).show();
        } else if (currenciesAdapter.getCount() > MIN_CURRENCIES) {
            RemoveCurrencyDialog.newInstance((int) currenciesAdapter.getItemId(viewPager.getCurrentItem())).show(getChildFragmentManager(), RemoveCurrencyDialog.class.getName());
        }
    }
}
