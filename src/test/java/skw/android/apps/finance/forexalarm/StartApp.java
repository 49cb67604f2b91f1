/*
 * Launches the main activity the way the launcher does, runs the service it asks for so rates are
 * downloaded, and waits for the tabs to load and the rate rows to show values. It then prints the
 * title, drawer labels, tabs and rows, and draws the window into target/screenshot.png. The native
 * graphics mode and the fixed screen qualifiers give real pixels at a phone-sized resolution.
 */
package skw.android.apps.finance.forexalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.service.AlarmIntentService;

/**
 * Starts the app in its host, as the launcher does: mvn test -Dtest=StartApp
 * Prints what the main screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = TestHost.setUp();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(application, ForexAlarmMainActivity.class);
        ForexAlarmMainActivity activity = Robolectric.buildActivity(ForexAlarmMainActivity.class, launcher)
                .setup().get();

        // The host runs the service the main screen starts; its first step downloads the rates.
        Intent service = shadowOf(application).getNextStartedService();
        // Robolectric only records started services, so the intent the main screen queued is run
        // here by hand.
        Robolectric.buildService(AlarmIntentService.class, service).create().startCommand(0, 1);
        DatabaseManager database = DatabaseManager.getInstance(activity);
        // EUR's update time becomes positive once the downloaded rates are stored.
        TestHost.waitUntil(() -> database.getUsedCurrencyByName("EUR").getUpdateDateTime() > 0);

        ActionBar actionBar = activity.getActionBar();
        // The tabs are added only after the activity loads its data, so selecting index 1 has to
        // wait for them.
        TestHost.waitUntil(() -> actionBar.getTabCount() > 1);
        actionBar.setSelectedNavigationItem(1);
        ListView rates = TestHost.shownList(activity, R.id.list_rates);
        // A first row still showing zero rates means its values are not bound yet.
        TestHost.waitUntil(() -> !TestHost.rows(rates).get(0).contains(" 0.000 0.000 0.000 "));

        System.out.println("Title: " + actionBar.getTitle());
        System.out.println("Drawer: " + TestHost.drawerLabels(activity));
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            // The selected tab is printed in brackets, e.g. " EUR [USD]", and the others plainly.
            boolean selected = i == actionBar.getSelectedNavigationIndex();
            tabs.append(selected ? " [" : " ").append(actionBar.getTabAt(i).getText()).append(selected ? "]" : "");
        }
        System.out.println("Tabs:" + tabs);
        for (String row : TestHost.rows(rates)) {
            System.out.println("Row: " + row);
        }

        View root = activity.getWindow().getDecorView();
        // The decor view's size follows the w411dp-h731dp-xhdpi qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under Maven.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
