/*
 * Container for the converter screen. It inflates a layout with a converter slot and a details
 * slot, adds ConverterFragment as a child only on a first start, and on request replaces the
 * details slot with a RateDetailsFragment.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import skw.android.apps.finance.forexalarm.R;

@SuppressWarnings("unused")
public class ConverterMainFragment extends BaseFragment {
    private static final String LOG = "CalculatorMainFragment";

    /**
     * The view is static, so isTablet reads whichever instance's layout was inflated last, and it
     * fails if none has been inflated yet.
     */
    private static View view;

    public static boolean isTablet() {
        View v = view.findViewById(R.id.fragment_rate_details);
        // The result is true only when the inflated layout contains a visible details container.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.converter_main, container, false);
        } catch (InflateException ignored) {
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When there is saved state, the fragment manager restores the child itself, so adding it
        // again would duplicate it.
        if (savedInstanceState == null) {
            showFragment(R.id.fragment_converter, new ConverterFragment(), ConverterFragment.class.getName());
        }
    }

    public void startRateDetailsFragment(int currencyPairId, boolean isRatesInversed) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        RateDetailsFragment fragment = RateDetailsFragment.newInstance(currencyPairId, isRatesInversed, -1);
        // The details slot is replaced with a fade and no back-stack entry, so Back does not
        // return to the previous details.
        transaction.replace(R.id.fragment_rate_details, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }
}
