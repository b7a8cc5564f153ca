/*
 * Covers the header search on the category and post screens, and the connectivity broadcast that
 * starts CheckForMessageService. The search test opens results from the started intent and walks
 * the close button's two steps; the notification test seeds the last-update stamp, runs the
 * started service and reads back the notifications it posts, then checks that a broadcast while
 * offline starts nothing.
 */
package ir.telrolio.sanjesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import ir.telrolio.sanjesh.service.CheckForMessageService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SupportTest extends WithWebService {

    @Test
    public void headerSearchOpensTheSearchScreenAndClosesBackToTheLogo() throws Exception {
        for (Activity screen : List.of(NewsTest.openCategories(), NewsTest.openPost(112))) {
            SearchView search = (SearchView) screen.findViewById(R.id.search_pp);
            View logo = screen.findViewById(R.id.logo_panel);
            // Expanding the search view hides the logo panel.
            search.findViewById(R.id.search_button).performClick();
            assertEquals(View.GONE, logo.getVisibility());

            EditText field = (EditText) search.findViewById(R.id.search_src_text);
            field.setText("FIFA");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // The search action starts SearchActivity, opened here from that intent to check its
            // first result.
            SearchActivity results = open(SearchActivity.class, intent);
            assertEquals("National team wins the FIFA qualifier", text(row(results.mListView, 0), R.id.view4));

            // The first close only clears the text and keeps the field expanded; the second
            // collapses it and shows the logo again.
            search.findViewById(R.id.search_close_btn).performClick();
            assertEquals("", field.getText().toString());
            assertEquals(View.GONE, logo.getVisibility());
            search.findViewById(R.id.search_close_btn).performClick();
            assertEquals(View.VISIBLE, logo.getVisibility());
        }
    }

    @Test
    public void connectivityChangeNotifiesAtMostFiveNewPosts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // commit writes the stamp at once, so the service started by the broadcast reads this
        // value.
        settings.edit().putString("LastUpdate", "20261113000000").commit();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckForMessageService.class.getName(), started.getComponent().getClassName());

        // Runs the started service once, with start id 1.
        Robolectric.buildService(CheckForMessageService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A changed LastUpdate marks the service's pass as over; only then are the five
        // notifications counted.
        waitFor(() -> !"20261113000000".equals(settings.getString("LastUpdate", null)));
        assertEquals(5, shadowOf(notifications).size());
        Notification first = shadowOf(notifications).getNotification(15975350);
        // The custom content view is inflated so its title, text and date fields can be read.
        View shown = first.contentView.apply(app, null);
        assertEquals("Exchange rates stay steady this week", text(shown, R.id.text));
        assertEquals("2026-11-19 11:53:00", text(shown, R.id.Date));
        assertEquals("خبر جدید", text(shown, R.id.title));
        // The content intent's saved stack ends with SplashActivity, so tapping the notification
        // opens the app at its splash screen.
        Intent[] stack = shadowOf(first.contentIntent).getSavedIntents();
        assertEquals(SplashActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
        assertNotNull(shadowOf(notifications).getNotification(15975354));

        goOffline();
        // With no connection, the same broadcast starts no service.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
