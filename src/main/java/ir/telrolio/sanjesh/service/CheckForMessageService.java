/*
 * A service that asks the server for news posted since the last stored check and posts up to five
 * notifications. Each start command launches an AsyncTask. The task reads the LastUpdate timestamp
 * from the Settings preferences and queries the server with its date and time. It then shows
 * notifications and stores the current time as the new LastUpdate. The is_busy flag is set in the
 * background and cleared in onPostExecute, so a run skips the check while the flag is set.
 */
package ir.telrolio.sanjesh.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import ir.telrolio.json.ConnectionHelper;
import ir.telrolio.json.Const;
import ir.telrolio.json.JsonHelper;
import ir.telrolio.sanjesh.CategoryActivity;
import ir.telrolio.sanjesh.R;
import ir.telrolio.sanjesh.SplashActivity;
import ir.telrolio.sanjesh.helper.DateHelper;
import ir.telrolio.sanjesh.model.news;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class CheckForMessageService extends Service {

    boolean is_busy = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Tapping a notification opens SplashActivity on top of the parent chain declared for
     * CategoryActivity. All notifications share request code 0, so FLAG_UPDATE_CURRENT reuses one
     * PendingIntent.
     */
    PendingIntent getMainNotificationPendingIntent() {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(CategoryActivity.class);
        stackBuilder.addNextIntent(new Intent(this, SplashActivity.class));
        return stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new check_for_message_task().execute();
        return super.onStartCommand(intent, flags, startId);
    }

    private class check_for_message_task extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            try{
                if(!is_busy && ConnectionHelper.IsConnectionAvailable(getBaseContext())) {
                    is_busy = true;
                    // With no LastUpdate stored, the current time is the default, so the first run
                    // asks only for news from that moment on. The stored form uses kk for the hour
                    // of the day.
                    Date last_update_date = DateHelper.GetDateFromString(getSharedPreferences("Settings", MODE_PRIVATE).getString("LastUpdate",DateHelper.GetCurrentDateString("yyyyMMddkkmmss")),"yyyyMMddkkmmss");
                    // The date and the time are sent as separate query parameters, in yyyy-MM-dd
                    // and kk:mm:ss form.
                    String last_date = DateHelper.GetStringFromDate(last_update_date,"yyyy-MM-dd");
                    String last_time = DateHelper.GetStringFromDate(last_update_date,"kk:mm:ss");
                    ArrayList<news> result = new ArrayList<news>(Arrays.asList((news[]) JsonHelper.Get(Const.URL + "?lastnews=-1&date="+ last_date + "&time=" + last_time, news[].class, getBaseContext())));
                    if(result != null && !result.isEmpty()){
                        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // At most five notifications are posted, with IDs 15975350 to 15975354. A
                        // later run replaces the notification in the same slot instead of adding
                        // more.
                        for(int i=0;i<Math.min(5,result.size());i++) {
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext());
                            mBuilder.setContentTitle("خبر جدید")
                                    .setContentText(result.get(i).post_title)
                                    .setSmallIcon(R.drawable.logo_heade_small);
                            RemoteViews remote_view = new RemoteViews(getPackageName(),R.layout.layout_notification);
                            remote_view.setImageViewResource(R.id.image,R.drawable.logo_heade_small);
                            remote_view.setTextViewText(R.id.title,"خبر جدید");
                            remote_view.setTextViewText(R.id.text,result.get(i).post_title);
                            remote_view.setTextViewText(R.id.Date,result.get(i).post_date);
                            mBuilder.setContent(remote_view);
                            mBuilder.setContentIntent(getMainNotificationPendingIntent());
                            mNotifyManager.notify(15975350 + i, mBuilder.build());
                        }
                    }
                    // Updated after every check that completes, even when no news came back, so
                    // the next run asks only for newer items. An exception before this line keeps
                    // the old value.
                    getSharedPreferences("Settings", MODE_PRIVATE).edit().putString("LastUpdate", DateHelper.GetCurrentDateString("yyyyMMddkkmmss")).commit();
                }
            }
            catch(Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once the task finishes, which lets the next start command do a
            // check.
            is_busy = false;
        }
    }
}
