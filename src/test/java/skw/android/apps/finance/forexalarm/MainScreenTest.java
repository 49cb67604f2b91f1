package skw.android.apps.finance.forexalarm;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void startsOnRates() throws Exception {
        ForexAlarmMainActivity activity = Robolectric.buildActivity(ForexAlarmMainActivity.class).setup().get();
        TestHost.waitUntil(() -> activity.getActionBar().getTabCount() == 2);
        assertEquals("Rates", activity.getActionBar().getTitle().toString());
    }
}
