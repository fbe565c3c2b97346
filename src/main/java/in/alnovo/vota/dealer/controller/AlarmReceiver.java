package in.alnovo.vota.dealer.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Whenever any broadcast is received this function executes and starts the service
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Every broadcast delivered here starts TokenService, whatever the intent's action.
        context.startService(new Intent(context, TokenService.class));
    }
}
