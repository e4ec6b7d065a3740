package co.kr.tordeno.bellacitta;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: starts the app under Robolectric as the launcher would, with the stamp server
 * stand-in running, and prints what the screen shows. README: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestSupport {
    @Test
    public void start() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        MainActivity main = (MainActivity) activity;
        await(() -> main.tabViews.size() > 0 && !stamp.records("/api/register_member.php", null).isEmpty());

        System.out.println("Started " + type.getSimpleName() + " (" + activity.getTitle() + ")");
        Menu menu = main.bottomNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  tab " + (i + 1) + " \"" + menu.getItem(i).getTitle() + "\"" + (i == main.pager.getCurrentItem() ? " (shown)" : "")
                    + ": " + url(main.webViews.get(i)));
        }
        System.out.println("Stamp server stand-in holds: " + stamp.records("/api/register_member.php", null));
    }
}
