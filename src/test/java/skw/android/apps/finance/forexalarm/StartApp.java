package skw.android.apps.finance.forexalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
        Robolectric.buildService(AlarmIntentService.class, service).create().startCommand(0, 1);
        DatabaseManager database = DatabaseManager.getInstance(activity);
        TestHost.waitUntil(() -> database.getUsedCurrencyByName("EUR").getUpdateDateTime() > 0);

        ActionBar actionBar = activity.getActionBar();
        TestHost.waitUntil(() -> actionBar.getTabCount() > 1);
        actionBar.setSelectedNavigationItem(1);
        TestHost.waitUntil(() -> true);

        System.out.println("Title: " + actionBar.getTitle());
        ListView drawer = activity.findViewById(R.id.menu_drawer);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            entries.append(i == 0 ? "" : " | ").append(
                    ((skw.android.apps.finance.forexalarm.drawer.DrawerElement) drawer.getAdapter().getItem(i)).getLabel());
        }
        System.out.println("Drawer: " + entries);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            tabs.append(i == actionBar.getSelectedNavigationIndex() ? " [" : " ").append(actionBar.getTabAt(i).getText())
                    .append(i == actionBar.getSelectedNavigationIndex() ? "]" : "");
        }
        System.out.println("Tabs:" + tabs);
        View root = activity.getWindow().getDecorView();
        printRows(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void printRows(View view) {
        if (view instanceof ListView && view.getId() == R.id.list_rates && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                System.out.println("Row:" + row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
