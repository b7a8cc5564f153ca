package ir.telrolio.sanjesh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: does the host's part of launching the app as the launcher would, against the
 * webservice stand-in, and prints what the first screen then shows. Not a test (mvn test leaves
 * it out); run it with: mvn test -Dtest=StartApp
 */
public class StartApp extends WithWebService {

    @Test
    public void start() throws Exception {
        // The same intent a launcher sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Lets the splash's one-second delay pass, so it starts the category screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CategoryActivity screen = open(CategoryActivity.class, shadowOf(splash).getNextStartedActivity());

        screen.findViewById(R.id.cat_button).performClick();
        print("Categories:", (ListView) screen.popup.getContentView().findViewById(R.id.listView), R.id.view3, 0);
        // The popup is closed before the news list is printed.
        screen.popup.dismiss();
        print("News:", screen.mListView, R.id.view4, R.id.view5);
    }

    static void print(String heading, ListView list, int first, int second) {
        System.out.println(heading);
        // A list with no adapter prints only its heading.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // A second id of 0 prints only the first column.
            System.out.println("  " + text(row, first) + (second == 0 ? "" : "  |  " + text(row, second)));
        }
    }
}
