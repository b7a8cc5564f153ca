/*
 * Posts eight notifications, launches SplashActivity and checks that most are cleared at once;
 * after one second of main-looper time the database and image cache folder exist, CategoryActivity
 * has been started and the splash screen is finishing.
 */
package ir.telrolio.sanjesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void clearsNotificationsThenOpensCategoriesAfterOneSecond() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 15975349; i <= 15975356; i++)
            notifications.notify(i, new Notification.Builder(context).setSmallIcon(R.drawable.logo_heade_small).build());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Six of the eight are gone right after setup, and nothing is started before the delay
        // runs out.
        assertEquals(2, shadowOf(notifications).size());
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The file and folder names match the ones DbHelper and ImageCacheHelper.Init create.
        assertTrue(context.getDatabasePath("sanjesh.db").exists());
        assertTrue(new File(context.getCacheDir(), "images").isDirectory());
        assertEquals(CategoryActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
