/*
 * Defines what each navigation drawer row exposes: icons, label, target fragment, row type and
 * whether it can be selected.
 */
package skw.android.apps.finance.forexalarm.drawer;

public interface DrawerElement {

    public static final int SECTION_TYPE = 0;
    public static final int ITEM_TYPE = 1;

    int getLightIconId();

    int getDarkIconId();

    String getLabel();

    int getNavigationMode();

    String getFragmentTag();

    String getFragmentName();

    int getType();

    boolean isEnabled();
}
