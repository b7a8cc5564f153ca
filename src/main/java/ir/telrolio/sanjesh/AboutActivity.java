package ir.telrolio.sanjesh;

import android.app.Activity;
import android.os.Bundle;

/**
 * Static contact screen, opened by the side menu's contact entry.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's first view is the text this screen shows; the screen keeps no state.
        setContentView(R.layout.activity_about);
    }
}
