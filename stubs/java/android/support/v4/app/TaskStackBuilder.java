/*
 * Stand-in for the support library's android.support.v4.app.TaskStackBuilder (the releases
 * served here lack create): hands each call on to android.app.TaskStackBuilder.
 */
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder {

    final android.app.TaskStackBuilder builder;

    TaskStackBuilder(Context context) {
        // This wraps the platform TaskStackBuilder, which exists only from API 16, while the
        // support class builds the stack itself on older levels.
        builder = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
        builder.addParentStack(sourceActivityClass);
        return this;
    }

    public TaskStackBuilder addNextIntent(Intent nextIntent) {
        builder.addNextIntent(nextIntent);
        return this;
    }

    public PendingIntent getPendingIntent(int requestCode, int flags) {
        return builder.getPendingIntent(requestCode, flags);
    }
}
