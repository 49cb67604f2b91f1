/*
 * Hosts the app's main screen: a navigation drawer whose rows choose the fragment shown in the
 * content frame, plus banner and interstitial ads and an in-app purchase that removes them.
 * onCreate binds the billing service and applies the stored theme, then builds views, drawer rows
 * and the action bar in that order, because each step reads fields the step before set. Fragments,
 * the drawer and the action bar share currentFragmentPosition, an index into drawerElements that
 * picks the title, icon and navigation mode. Requests from fragments arrive through the
 * CommunicationInterface methods and are either passed to the fragment in the content frame or
 * turned into activity launches. A purchase started from the drawer comes back through
 * onActivityResult with request code 1001.
 */
package skw.android.apps.finance.forexalarm;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import skw.android.apps.finance.forexalarm.activity.AlarmDetailsActivity;
import skw.android.apps.finance.forexalarm.activity.NewAlarmActivity;
import skw.android.apps.finance.forexalarm.activity.RateDetailsActivity;
import skw.android.apps.finance.forexalarm.adapter.MenuDrawerAdapter;
import skw.android.apps.finance.forexalarm.drawer.DrawerElement;
import skw.android.apps.finance.forexalarm.drawer.DrawerItem;
import skw.android.apps.finance.forexalarm.drawer.DrawerSection;
import skw.android.apps.finance.forexalarm.fragment.AlarmMainFragment;
import skw.android.apps.finance.forexalarm.fragment.ConverterMainFragment;
import skw.android.apps.finance.forexalarm.fragment.RateMainFragment;
import skw.android.apps.finance.forexalarm.fragment.SettingsFragment;
import skw.android.apps.finance.forexalarm.fragment.WidgetMainFragment;
import skw.android.apps.finance.forexalarm.interf.CommunicationInterface;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;
import skw.android.apps.finance.forexalarm.service.AlarmIntentService;
import skw.android.apps.finance.forexalarm.service.InAppBillingService;

public class ForexAlarmMainActivity extends FragmentActivity implements
		CommunicationInterface {

	private static final String LOG = "ForeAlarmMainActivity";
	/**
	 * Static, so every instance of this activity shares the value and it survives recreation. The
	 * drawer open and close callbacks set it, and setActionBar reads it so the bar keeps the app
	 * title while the drawer is open.
	 */
	private static boolean isDrawerOpened = false;
	/**
	 * True when the layout has no DrawerLayout (see loadView). Every use of drawerToggle is
	 * guarded by this flag, because in that case the toggle is never created.
	 */
	private static boolean isDrawerLocked = false;

	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private ActionBar actionBar;
	/**
	 * Index into drawerElements, not into fragments. Indexes 0 and 4 are section headers, 1 to 3
	 * the Forex screens, 5 the theme toggle, 6 settings and, while ads show, 7 the ad removal row.
	 */
	private int currentFragmentPosition;
	private DrawerElement[] drawerElements;
	/**
	 * The first back press sets this and createHandlerToWaitToBack clears it 2000 ms later. A
	 * second press while it is set really leaves.
	 */
	private boolean isBackPressed;
	private Context context;
	private InAppBillingService billingService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView or the inflated views would not use it.
		setRightTheme();
		setContentView(R.layout.main);
		// Binding is asynchronous, so the service may not be connected yet when shouldShowAds
		// calls checkPurchases below. checkPurchases then returns null and ads stay on.
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		billingService = new InAppBillingService();
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingService, Context.BIND_AUTO_CREATE);
		context = this;
		actionBar = getActionBar();
		// Runs only on a fresh launch, not when the activity is recreated after a rotation or a
		// theme change.
		if (savedInstanceState == null) {
			startService(new Intent(this, AlarmIntentService.class));
		}
		if (SharedPreferencesHelper.shouldShowAds(this)) {
			loadAds();
		}
		// Order matters here. loadView finds the drawer and sets isDrawerLocked, and
		// loadComponents fills drawerElements and the position. loadForm needs both, and
		// showFragment and setActionBar then index drawerElements with that position.
		loadView();
		loadComponents(savedInstanceState);
		loadForm();
		showFragment(currentFragmentPosition);
		setActionBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Counts this launch before the rate dialog check reads the counters.
		SharedPreferencesHelper.onStart(this);
		SharedPreferencesHelper.showRateDialogIfNeeded(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides every menu item while the drawer is open. When there is no drawer, the menu is
		// left as it is.
		if (!isDrawerLocked) {
			boolean drawerOpen = drawerLayout.isDrawerOpen(drawerListView);
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(!drawerOpen);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!isDrawerLocked) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!isDrawerLocked && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Example: a press at t=0 shows the toast and a press at t=1.5 s exits. A press at t=2.5 s
		// shows the toast again instead.
		if (isBackPressed) {
			super.onBackPressed();
		} else {
			isBackPressed = true;
			Toast.makeText(this, getString(R.string.press_again_to_exit),
					Toast.LENGTH_SHORT).show();
			createHandlerToWaitToBack();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (!isDrawerLocked) {
			drawerToggle.syncState();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the request code that turnOffAds passes to startIntentSenderForResult.
		if (requestCode == 1001) {
			data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			data.getStringExtra("INAPP_DATA_SIGNATURE");

			// On success the banner is hidden, the purchase is saved and drawerElements is
			// rebuilt. shouldShowAds now returns false, so the ad removal row at index 7
			// disappears from the new adapter.
			if (resultCode == RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String payload = jo.getString("developerPayload");
					// reject purchases whose payload differs from the one sent with the buy intent
					if (!payload.equals("DEVELOPER_PAYLOAD_PLACEHOLDER")) {
						throw new Exception("dupa!");
					}
					findViewById(R.id.adview_admob)
							.setVisibility(View.GONE);
					SharedPreferencesHelper.setTurnOffAds(context);
					loadDrawerElements();
					drawerListView.setAdapter(new MenuDrawerAdapter(this,
							R.layout.drawer_item, drawerElements));
					Toast.makeText(context, "No ads!", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(context, "Billing failed",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
		// Every result, the billing one included, is also forwarded to each fragment the manager
		// holds.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment frag : fragments) {
				// The list keeps a null in the place of each fragment that was replaced.
				if (frag != null) {
					frag.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// loadComponents reads this back, so the same screen is shown after recreation.
		outState.putInt("currentFragmentPosition", currentFragmentPosition);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only when the connection has produced a service interface.
		if (billingService.getInAppService() != null) {
			unbindService(billingService);
		}
	}

	@Override
	public boolean isTablet() {
		boolean result = false;
		// Asks the main fragment classes in turn, moving to the next whenever a call throws. A
		// failure in the last call propagates to the caller.
		try {
			result = RateMainFragment.isTablet();
		} catch (Exception e1) {
			try {
				result = AlarmMainFragment.isTablet();
			} catch (Exception e) {
				result = WidgetMainFragment.isTablet();
			}
		}
		return result;
	}

	@Override
	public void startRateDetailsFragment(int id, boolean isRateInverted) {
		// The content frame holds whichever fragment the drawer chose last. If it is not a
		// RateMainFragment the cast throws, and the converter screen is assumed instead.
		try {
			RateMainFragment fragment = (RateMainFragment) getSupportFragmentManager()
					.findFragmentById(R.id.content_frame);
			fragment.startRateDetailsFragment(id, isRateInverted);
		} catch (Exception e) {
			ConverterMainFragment fragment = (ConverterMainFragment) getSupportFragmentManager()
					.findFragmentById(R.id.content_frame);
			fragment.startRateDetailsFragment(id, isRateInverted);
		}
	}

	@Override
	public void startRateDetailsActivity(int id, boolean isRateInverted) {
		Intent intent = new Intent(this, RateDetailsActivity.class);
		// The second extra is stored under the key isRateInversed, so whatever reads it must use
		// that spelling.
		intent.putExtra("currencyPairId", id);
		intent.putExtra("isRateInversed", isRateInverted);
		startActivity(intent);
	}

	@Override
	public void startNewAlarmFragment() {
		// Assumes the alarm screen is in the content frame; any other fragment there makes the
		// cast throw.
		AlarmMainFragment alarmMainFragment = (AlarmMainFragment) getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		alarmMainFragment.startNewAlarmFragment();
	}

	@Override
	public void startNewAlarmActivity() {
		startActivity(new Intent(this, NewAlarmActivity.class));

	}

	@Override
	public void startAlarmDetailsFragment(int id) {
		AlarmMainFragment alarmMainFragment = (AlarmMainFragment) getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		alarmMainFragment.startAlarmDetailsFragment(id);
	}

	@Override
	public void startAlarmDetailsActivity(int id) {
		Intent intent = new Intent(this, AlarmDetailsActivity.class);
		intent.putExtra("alarmId", id);
		startActivity(intent);

	}

	/**
	 * Asks the billing service, API version 3, for owned in-app items. Returns null when the call
	 * throws, for example when getInAppService() returns null; shouldShowAds treats that as "show
	 * ads".
	 */
	public Bundle checkPurchases() {
		Bundle ownedItems = null;
		try {
			ownedItems = billingService.getInAppService().getPurchases(3,
					getPackageName(), "inapp", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ownedItems;
	}

	private void createHandlerToWaitToBack() {
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				ForexAlarmMainActivity.this.isBackPressed = false;
			}
		};
		// 2000 ms is the window in which a second back press exits.
		handler.postDelayed(r, 2000);
	}

	private void setRightTheme() {
		ReaderPreference readerPreference = new ReaderPreference(this);
		String theme = readerPreference.getTheme();
		// Any stored value other than the dark one gives the light theme.
		if (theme.equals(ReaderPreference.THEME_DARK)) {
			setTheme(R.style.AppDarkTheme);
		} else {
			setTheme(R.style.AppLightTheme);
		}
	}

	private void loadAds() {
		final InterstitialAd interstitialAd = new InterstitialAd(this);
		AdView adView = (AdView) findViewById(R.id.adview_admob);
		// One request serves both the banner and the interstitial. The emulator and the devices
		// listed in R.string.test_devices get test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(getString(R.string.test_devices)).build();
		adView.loadAd(adRequest);
		interstitialAd.setAdUnitId(getString(R.string.full_ad_id));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The interstitial is loaded on every create but shown only when shouldShowFullAds
				// allows it, which is checked once loading finishes.
				if (SharedPreferencesHelper.shouldShowFullAds(context)) {
					interstitialAd.show();
				}
			}
		});
		interstitialAd.loadAd(adRequest);
	}

	private void loadView() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		drawerListView = (ListView) findViewById(R.id.menu_drawer);
		// A layout with no view of id drawer leaves drawerLayout null. The drawer list is then
		// shown without a toggle.
		isDrawerLocked = drawerLayout == null;
		if (!SharedPreferencesHelper.shouldShowAds(this)) {
			findViewById(R.id.adview_admob).setVisibility(View.GONE);
		}
	}

	private void loadComponents(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The default of 1 is the Rates row, because index 0 is a section header.
			currentFragmentPosition = savedInstanceState.getInt(
					"currentFragmentPosition", 1);
		} else {
			currentFragmentPosition = 1;
		}
		isBackPressed = false;
		loadDrawerElements();
	}

	private void loadForm() {
		if (!isDrawerLocked) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setTitle(R.string.app_name);
			actionBar.setIcon(R.drawable.ic_forex_alarm_light);
			// Both content description strings are the app name.
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
					R.drawable.ic_navigation_drawer, R.string.app_name,
					R.string.app_name) {

				public void onDrawerClosed(View view) {
					isDrawerOpened = false;
					setActionBar();
					invalidateOptionsMenu();
				}

				public void onDrawerStateChanged(int newState) {
					// While the drawer moves, the standard navigation mode is forced so the Rates
					// screen's tabs do not show over it. Once the drawer settles out of view, the
					// current screen's bar is restored.
					if (DrawerLayout.STATE_DRAGGING == newState
							|| DrawerLayout.STATE_SETTLING == newState) {
						actionBar
								.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					} else if (!drawerLayout
							.isDrawerVisible(drawerListView)) {
						setActionBar();
					}
					super.onDrawerStateChanged(newState);
				}

				public void onDrawerOpened(View drawerView) {
					isDrawerOpened = true;
					actionBar
							.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					actionBar.setTitle(R.string.app_name);
					actionBar.setIcon(R.drawable.ic_forex_alarm_light);
					invalidateOptionsMenu();
				}
			};
			drawerLayout.setDrawerListener(drawerToggle);
		}
		drawerListView.setAdapter(new MenuDrawerAdapter(this,
				R.layout.drawer_item, drawerElements));
		drawerListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long id) {
						// Index 5 is the theme row and 7 the ad removal row built in
						// loadDrawerElements. The theme row restarts the activity, so the drawer
						// is not closed for it. Any other row that differs from the current one
						// swaps the fragment.
						if (position == 5) {
							toggleTheme();
						} else {
							if (position == 7) {
								turnOffAds();
							} else if (position != currentFragmentPosition) {
								showFragment(position);
							}
							closeActionBarDrawer();
						}
					}
				});
	}

	private void toggleTheme() {
		ReaderPreference readerPreference = new ReaderPreference(this);
		String theme = readerPreference.getTheme();
		String[] themes = getResources().getStringArray(R.array.theme_values);
		// Flips between the two values in R.array.theme_values: a stored dark value gives
		// themes[1], anything else gives themes[0].
		readerPreference
				.setTheme(theme.equals(ReaderPreference.THEME_DARK) ? themes[1]
						: themes[0]);
		// recreate exists from Honeycomb on. Older versions restart the activity with the same
		// intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.recreate();
		} else {
			finish();
			startActivity(getIntent());
		}
	}

	private void turnOffAds() {
		ArrayList<String> skuList = new ArrayList<String>();
		// turn_off_ads is the only product queried, and the loop below acts on that product alone.
		skuList.add("turn_off_ads");
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = null;
		try {
			skuDetails = billingService.getInAppService().getSkuDetails(3,
					getPackageName(), "inapp", querySkus);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// 0 is the billing API's OK code; any other code ends the method without a purchase.
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response == 0) {
			ArrayList<String> responseList = skuDetails
					.getStringArrayList("DETAILS_LIST");

			for (String thisResponse : responseList) {
				JSONObject object;
				String sku;
				try {
					object = new JSONObject(thisResponse);
					sku = object.getString("productId");
					object.getString("price");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (sku.equals("turn_off_ads")) {
					// The payload sent here is the value onActivityResult compares against before
					// accepting the purchase.
					try {
						Bundle buyIntentBundle = billingService
								.getInAppService().getBuyIntent(
										3,
										getPackageName(),
										sku,
										"inapp",
										"DEVELOPER_PAYLOAD_PLACEHOLDER");
						PendingIntent pendingIntent = buyIntentBundle
								.getParcelable("BUY_INTENT");
						// The result returns to onActivityResult with request code 1001. The empty
						// intent and the three zeros mean no fill-in data, flags mask, flag values
						// or extra flags.
						startIntentSenderForResult(pendingIntent
								.getIntentSender(), 1001, new Intent(), Integer
								.valueOf(0), Integer.valueOf(0), Integer
								.valueOf(0));
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
	}

	private void showFragment(int position) {
		// Example: position 2 checks the alarms row and tags the fragment with AlarmMainFragment's
		// simple name. The fragment is instantiated from its full class name.
		drawerListView.setItemChecked(position, true);
		currentFragmentPosition = position;
		String fragmentTag = drawerElements[currentFragmentPosition]
				.getFragmentTag();
		Fragment fragment = Fragment.instantiate(this,
				drawerElements[currentFragmentPosition].getFragmentName());
		loadFragment(R.id.content_frame, fragment, fragmentTag);
	}

	private void loadFragment(int id, Fragment newFragment, String fragmentTag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A fragment already registered under the tag is reused and the freshly instantiated one
		// is dropped. Tags are simple class names, one per screen.
		Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
		if (fragment == null) {
			fragment = newFragment;
		}
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			// replace removes whatever is in the container, so only one screen is attached to it
			// at a time.
			transaction.replace(id, fragment, fragmentTag);
		}
		transaction.commit();
	}

	private void loadDrawerElements() {
		// Both arrays share indexes 0 to 6. The ad removal row at 7 exists only while ads are
		// shown, which is why onActivityResult rebuilds the array after a purchase. Rows with null
		// fragment names are actions that the click listener handles by position.
		if (!SharedPreferencesHelper.shouldShowAds(this)) {
			drawerElements = new DrawerElement[] {
					new DrawerSection(getString(R.string.forex)),
					new DrawerItem(R.drawable.ic_rates_light,
							R.drawable.ic_rates_dark, getString(R.string.rates),
							ActionBar.NAVIGATION_MODE_TABS,
							RateMainFragment.class.getSimpleName(),
							RateMainFragment.class.getName()),
					new DrawerItem(R.drawable.ic_alarms_light,
							R.drawable.ic_alarms_dark,
							getString(R.string.alarms),
							ActionBar.NAVIGATION_MODE_STANDARD,
							AlarmMainFragment.class.getSimpleName(),
							AlarmMainFragment.class.getName()),
					new DrawerItem(R.drawable.ic_converter_light,
							R.drawable.ic_converter_dark,
							getString(R.string.converter),
							ActionBar.NAVIGATION_MODE_STANDARD,
							ConverterMainFragment.class.getSimpleName(),
							ConverterMainFragment.class.getName()),
					new DrawerSection(getString(R.string.settings)),
					new DrawerItem(R.drawable.ic_theme_light,
							R.drawable.ic_theme_dark,
							getString(R.string.change_theme),
							ActionBar.NAVIGATION_MODE_STANDARD, null, null),
					new DrawerItem(R.drawable.ic_settings_light,
							R.drawable.ic_settings_dark,
							getString(R.string.settings),
							ActionBar.NAVIGATION_MODE_STANDARD,
							SettingsFragment.class.getSimpleName(),
							SettingsFragment.class.getName()) };

		} else {
			drawerElements = new DrawerElement[] {
					new DrawerSection(getString(R.string.forex)),
					new DrawerItem(R.drawable.ic_rates_light,
							R.drawable.ic_rates_dark, getString(R.string.rates),
							ActionBar.NAVIGATION_MODE_TABS,
							RateMainFragment.class.getSimpleName(),
							RateMainFragment.class.getName()),
					new DrawerItem(R.drawable.ic_alarms_light,
							R.drawable.ic_alarms_dark,
							getString(R.string.alarms),
							ActionBar.NAVIGATION_MODE_STANDARD,
							AlarmMainFragment.class.getSimpleName(),
							AlarmMainFragment.class.getName()),
					new DrawerItem(R.drawable.ic_converter_light,
							R.drawable.ic_converter_dark,
							getString(R.string.converter),
							ActionBar.NAVIGATION_MODE_STANDARD,
							ConverterMainFragment.class.getSimpleName(),
							ConverterMainFragment.class.getName()),
					new DrawerSection(getString(R.string.settings)),
					new DrawerItem(R.drawable.ic_theme_light,
							R.drawable.ic_theme_dark,
							getString(R.string.change_theme),
							ActionBar.NAVIGATION_MODE_STANDARD, null, null),
					new DrawerItem(R.drawable.ic_settings_light,
							R.drawable.ic_settings_dark,
							getString(R.string.settings),
							ActionBar.NAVIGATION_MODE_STANDARD,
							SettingsFragment.class.getSimpleName(),
							SettingsFragment.class.getName()),
					new DrawerItem(R.drawable.ic_turn_off_ads_light,
							R.drawable.ic_turn_off_ads_dark,
							getString(R.string.turn_off_ads),
							ActionBar.NAVIGATION_MODE_STANDARD, null, null) };
		}
	}

	private void setActionBar() {
		// While the drawer is open the app title stays. onDrawerClosed calls this again to restore
		// the screen's title, icon and tab mode.
		if (!isDrawerOpened) {
			actionBar
					.setNavigationMode(drawerElements[currentFragmentPosition]
							.getNavigationMode());
			actionBar.setTitle(drawerElements[currentFragmentPosition]
					.getLabel());
			actionBar.setIcon(drawerElements[currentFragmentPosition]
					.getLightIconId());
		}
	}

	private void closeActionBarDrawer() {
		// Re-checks the current row so the highlighted row matches the screen shown, for example
		// after the ad removal row is tapped.
		drawerListView.setItemChecked(currentFragmentPosition, true);
		setActionBar();
		if (!isDrawerLocked) {
			drawerLayout.closeDrawer(drawerListView);
		}
	}

}
