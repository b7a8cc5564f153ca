/*
 * On any broadcast it receives, starts the message-checking service, but only if ConnectionHelper
 * reports an available connection at that moment.
 */
package ir.telrolio.sanjesh.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.telrolio.json.ConnectionHelper;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(ConnectionHelper.IsConnectionAvailable(context))
            context.startService(new Intent(context,CheckForMessageService.class));
    }
}
