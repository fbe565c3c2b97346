/*
 * Receives Google Cloud Messaging callbacks and turns them into stored state, broadcasts and
 * system notifications. A successful registration marks the device as registered and stores the id
 * under the "gcmId" preference. It then broadcasts GCM_DEVICE_ID_BROADCAST with a "GCM" extra of
 * true. An error sends the same broadcast with false, so a waiting listener such as the login
 * screen is released either way. An incoming message becomes a plain refresh broadcast when the
 * notifications screen says it is in the foreground. Otherwise it becomes a notification built
 * from the message's "chassisNumber" and "status" extras.
 */
package in.alnovo.vota.dealer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import in.alnovo.vota.dealer.fragment.NotificationsFragment;
import in.alnovo.vota.dealer.model.AppConstants;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Action of the broadcast sent when a message arrives while
     * NotificationsFragment.isInForeground is true; it carries no extras, so receivers must fetch
     * any new data themselves.
     */
    public static String GCM_NOTIFICATION_BROADCAST = "in.alnovo.gcm.notification";
    /**
     * Action shared by the success and error paths; receivers tell them apart by the boolean extra
     * "GCM". LoginActivity registers a receiver for it.
     */
    public static String GCM_DEVICE_ID_BROADCAST = "in.alnovo.gcm.id";

    /**
     * Register device on GCM Server by sending SenderId
     */
    public GCMIntentService() {
        // Uses the same AppConstants.GCM_SENDER_ID that LoginActivity passes to
        // GCMRegistrar.register.
        super(AppConstants.GCM_SENDER_ID);
    }

    /**
     * First time registration of device regId on GCM server
     * <p/>
     * @param context : context of GCMServer
     * @param regId : registration id received on successful registration
     */
    @Override
    protected void onRegistered(Context context, String regId) {
        GCMRegistrar.setRegisteredOnServer(context, true);
        // The id is stored before the broadcast, so a receiver can already read a non-empty
        // "gcmId"; LoginActivity refuses to send the license number while that value is empty.
        new SharedPreferencesUtilities(context).setValue("gcmId", regId);
        Intent broadcastIntent = new Intent(GCM_DEVICE_ID_BROADCAST);
        broadcastIntent.putExtra("GCM", true);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Unregister device from GCM server
     * @param context : context of GCM Server
     * @param regId : value to be unregistered
     */
    @Override
    protected void onUnregistered(Context context, String regId) {
        // Only the registered flag is cleared here; the stored "gcmId" preference keeps its old
        // value.
        GCMRegistrar.setRegisteredOnServer(context, false);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {
        // Uses the same action as a successful registration with "GCM" false, so LoginActivity's
        // receiver still stops its progress bar; that receiver does not read the extra.
        Intent broadcastIntent = new Intent(GCM_DEVICE_ID_BROADCAST);
        broadcastIntent.putExtra("GCM", false);
        sendBroadcast(broadcastIntent);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // Defers to the base class, whose return value decides whether the library retries the
        // operation.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * When message received from GCM server then start notification
     * @param context : context of GCM Server.
     * @param intent : data which is received from server
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // While the notifications screen is visible, only a refresh broadcast is sent and no
        // system notification is posted.
        if (NotificationsFragment.isInForeground) {
            Intent broadcastIntent = new Intent(GCM_NOTIFICATION_BROADCAST);
            sendBroadcast(broadcastIntent);
        } else {
            String chassisNumber = intent.getStringExtra("chassisNumber");
            String status = intent.getStringExtra("status");
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the top and clears the
            // activities above it instead of stacking a new one; the launch is marked with a "GCM"
            // extra of true.
            Intent myIntent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.putExtra("GCM", true);
            // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be fired only
            // once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_notifications)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(status)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(status).setSummaryText("Chassis No. " + chassisNumber))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is always 0, so each new message replaces the previous
            // notification instead of adding another one.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
