package skw.android.apps.finance.forexalarm.interf;

/**
 * Implemented by the main activity, so fragments can open details beside the list on large
 * screens or in their own activity on phones.
 */
public interface CommunicationInterface {

    boolean isTablet();

    void startRateDetailsFragment(int id, boolean isRateInverted);

    void startRateDetailsActivity(int id, boolean isRateInverted);

    void startNewAlarmFragment();

    void startNewAlarmActivity();

    void startAlarmDetailsFragment(int id);

    void startAlarmDetailsActivity(int id);
}
