/*
 * Base for the app's fragments. On creation it stores the hosting activity as a context, fetches
 * the shared DatabaseManager and turns on options menus. Once the activity exists it runs three
 * hooks in a fixed order: loadView, loadComponents and loadForm, which subclasses override to find
 * views, restore state and fill the form. It also offers helpers that show a child fragment by
 * tag, and that pick a layout or menu resource from the tablet-mode preference, the is_tablet
 * resource and the current orientation.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

public class BaseFragment
    extends Fragment {
    private static final String LOG = BaseFragment.class.getSimpleName();
    protected Context context;
    protected DatabaseManager databaseManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The context is the host activity, so it is only set from onCreate onward; subclasses use
        // it for preferences, dialogs and toasts.
        context = getActivity();
        databaseManager = DatabaseManager.getInstance(context);
        // Without this the framework would not call onCreateOptionsMenu in subclasses, and their
        // menus would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
                
        // The order matters: views are found first, then state is read into them, then widgets are
        // filled; for example, ConverterFragment.loadComponents writes into a spinner wrapper that
        // its loadView creates.
        loadView();
        loadComponents(savedInstanceState);
        loadForm();
    }

    @Override
    public void onDestroyView() {
        // Any exception from the framework's view teardown is printed and swallowed rather than
        // propagated.
        try {
            super.onDestroyView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The three hooks are empty, so a subclass overrides only the ones it needs.
     */
    protected void loadView() {

    }

    protected void loadComponents(Bundle savedInstanceState) {

    }

    protected void loadForm() {

    }

    /**
     * An existing child with the same tag takes precedence, so newFragment is used only when none
     * is found. An already added child is just shown; otherwise it replaces the content of the
     * layout container under the tag. The commit is scheduled, not run at once.
     */
    protected void showFragment(int layout, Fragment newFragment, String fragmentTag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = newFragment;
        }
        
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.replace(layout, fragment, fragmentTag);
        }
        
        transaction.commit();
    }
    
    /**
     * In mode NEVER, layout_normal is returned. In AUTO, a tablet gets the landscape or portrait
     * layout by orientation and a phone gets normal. In LANDSCAPE, the landscape layout is used
     * only in landscape, otherwise normal. Any other mode picks landscape or portrait by
     * orientation alone. For example, in AUTO on a tablet in portrait the result is layout_port.
     */
    protected int getRightView(int layout_normal, int layout_port, int layout_land) {
        String tabletMode = ReaderPreference.getInstance(context).getTabletMode();
        boolean isTablet = isResourcesTablet();
        boolean isLandscape;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        
        if (!tabletMode.equals(ReaderPreference.TABLET_MODE_NEVER)) {
            if (tabletMode.equals(ReaderPreference.TABLET_MODE_AUTO)) {
                if (isTablet && isLandscape) {
                    layout_normal = layout_land;
                } else if (isTablet) {
                    layout_normal = layout_port;
                }
            } else if (tabletMode.equals(ReaderPreference.TABLET_MODE_LANDSCAPE)) {
                if (isLandscape) {
                    layout_normal = layout_land;
                }
            } else {
                if (isLandscape) {
                    layout_normal = layout_land;
                } else {
                    layout_normal = layout_port;
                }
            }
        }
        
        return layout_normal;
    }
    
    /**
     * These branches follow getRightView, but AUTO ignores orientation: a tablet always gets
     * menu_tablet. Any mode other than NEVER, AUTO and LANDSCAPE always gets menu_tablet.
     */
    protected int getRightMenu(int menu_normal, int menu_tablet) {
        String tabletMode = ReaderPreference.getInstance(context).getTabletMode();
        boolean isTablet = isResourcesTablet();
        boolean isLandscape;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        
        if (!tabletMode.equals(ReaderPreference.TABLET_MODE_NEVER)) {
            if (tabletMode.equals(ReaderPreference.TABLET_MODE_AUTO)) {
                if (isTablet) {
                    menu_normal = menu_tablet;
                } 
            } else if (tabletMode.equals(ReaderPreference.TABLET_MODE_LANDSCAPE)) {
                if (isLandscape) {
                    menu_normal = menu_tablet;
                }
            } else {
                menu_normal = menu_tablet;
            }
        }
        
        return menu_normal;
    }
    
    /**
     * The answer comes from the is_tablet boolean resource, so it follows whichever resource
     * qualifier matches the device.
     */
    public boolean isResourcesTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }
}
