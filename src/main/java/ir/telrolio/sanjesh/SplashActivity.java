/*
 * Shows the splash layout and cancels leftover notifications. After one second it creates a
 * DbHelper, initialises the image cache and replaces itself with CategoryActivity.
 */
package ir.telrolio.sanjesh;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import ir.telrolio.sanjesh.helper.DbHelper;
import ir.telrolio.sanjesh.helper.ImageCacheHelper;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //cancel notifications

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the six ids 15975350 through 15975355.
        for (int i=0;i<6;i++)
            mNotificationManager.cancel(i+15975350);

        try {
            // The Handler binds to the main looper here, so the delayed work runs on the UI thread
            // 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new DbHelper(getBaseContext());
                    ImageCacheHelper.Init(getBaseContext());

                    Intent intent = new Intent(SplashActivity.this, CategoryActivity.class);
                    startActivity(intent);
                    // finish removes the splash from the back stack, so pressing back in
                    // CategoryActivity does not return here.
                    finish();
                }
            }, 1000);
        }
        catch (Exception ex){
        }
    }

}
