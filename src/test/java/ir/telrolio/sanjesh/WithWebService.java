package ir.telrolio.sanjesh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.telrolio.json.Const;
import ir.telrolio.sanjesh.helper.ImageCacheHelper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebService;

/**
 * Runs each test against the webservice stand-in on 127.0.0.1, with Const.URL pointed at it and
 * the image cache set up as SplashActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithWebService {

    WebService service;

    @Before
    public void startService() throws Exception {
        service = WebService.start();
        // url() holds the port the system picked on start, so each test sets Const.URL again after
        // starting its own service.
        Const.URL = service.url();
        ImageCacheHelper.Init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Lets background loads finish and their results reach the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This waits at most 200 rounds of 25 ms, about 5 s, then returns without failing. A load
        // that never finishes must be caught by the test's own checks.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling runs what background loads posted to the main looper, so done can see their
            // results.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens a screen as startActivity would and lets the loads it starts finish. */
    static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        View loading = screen.findViewById(R.id.loading);
        // A screen without R.id.loading counts as loaded at once.
        waitFor(() -> loading == null || loading.getVisibility() == View.GONE);
        return screen;
    }

    static void goOffline() {
        // With no active network the app reads itself as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A list row as the list shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
