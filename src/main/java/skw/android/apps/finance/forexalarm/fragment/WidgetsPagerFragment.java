package skw.android.apps.finance.forexalarm.fragment;

/**
 * The widgets page that WidgetMainFragment shows beside the widget details.
 */
public class WidgetsPagerFragment extends BaseFragment {

    private static final String LOG = WidgetsPagerFragment.class.getSimpleName();
}
