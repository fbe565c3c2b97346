/*
 * Stand-in for the GCM client library (com.google.android.gcm), which no registry serves. It is
 * not Google's code: registration makes an id on the device and hands it to the app's
 * GCMIntentService as a registration intent, as the GCM service would.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String REGISTERED_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** GCM needs Android 2.2 (API 8) or later. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** The app must declare the GCMIntentService that the registration and messages go to. */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(serviceOf(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No " + serviceOf(context).getClassName() + " declared in the manifest");
        }
    }

    /** Makes a new registration id and delivers it to the app's GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        deliver(context, GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
    }

    /** Tells the app's GCMIntentService that the device is no longer registered. */
    public static void unregister(Context context) {
        deliver(context, GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName());
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(REGISTERED_ON_SERVER, flag).apply();
    }

    private static void deliver(Context context, String extra, String value) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setComponent(serviceOf(context));
        intent.putExtra(extra, value);
        context.startService(intent);
    }

    private static ComponentName serviceOf(Context context) {
        return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
    }
}
