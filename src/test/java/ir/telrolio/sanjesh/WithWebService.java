package ir.telrolio.sanjesh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ir.telrolio.json.Const;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.WebService;

/**
 * Runs each test against the webservice stand-in on 127.0.0.1, with Const.URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithWebService {

    WebService service;

    @Before
    public void startService() throws Exception {
        service = WebService.start();
        Const.URL = service.url();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Lets background loads finish and their results reach the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
