/*
 * A non-selectable drawer header holding only a label. It returns -1 for its icon ids and
 * navigation mode, and null for the fragment tag and name.
 */
package skw.android.apps.finance.forexalarm.drawer;

public class DrawerSection implements DrawerElement {

    private static final String LOG = DrawerSection.class.getSimpleName();

    private String label;

    public DrawerSection(String label)
    {
        this.label = label;
    }

    @Override
    public int getLightIconId() {
        return -1;
    }

    @Override
    public int getDarkIconId() {
        return -1;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getNavigationMode() {
        return -1;
    }

    @Override
    public String getFragmentTag() {
        return null;
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    /**
     * SECTION_TYPE paired with isEnabled returning false marks this row as a heading rather than a
     * destination.
     */
    @Override
    public int getType() {
        return SECTION_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
