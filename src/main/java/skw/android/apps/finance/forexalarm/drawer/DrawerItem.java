/*
 * A selectable drawer entry that carries two icon resource ids, a label, a navigation mode and the
 * tag and name of the fragment it opens. Every value is fixed at construction, and each getter
 * returns its stored value unchanged.
 */
package skw.android.apps.finance.forexalarm.drawer;

public class DrawerItem implements DrawerElement {

    private static final String LOG = DrawerItem.class.getSimpleName();

    private int lightIconId;
    private int darkIconId;
    private String label;
    private int navigationMode;
    private String fragmentTag;
    private String fragmentName;

    public DrawerItem(int lightIconId, int darkIconId, String label, int navigationMode, String fragmentTag, String fragmentName)
    {
        this.lightIconId = lightIconId;
        this.darkIconId = darkIconId;
        this.label = label;
        this.navigationMode = navigationMode;
        this.fragmentTag = fragmentTag;
        this.fragmentName = fragmentName;
    }

    @Override
    public int getLightIconId() {
        return lightIconId;
    }

    @Override
    public int getDarkIconId() {
        return darkIconId;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getNavigationMode() {
        return navigationMode;
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    @Override
    public String getFragmentName() {
        return fragmentName;
    }

    /**
     * Reports ITEM_TYPE, which tells an item apart from a DrawerSection's SECTION_TYPE. Entries of
     * this type are always enabled.
     */
    @Override
    public int getType() {
        return ITEM_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
