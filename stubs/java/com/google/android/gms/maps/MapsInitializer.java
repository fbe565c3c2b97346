/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), whose served versions
 * have no MapView.getMap(). It is not Google's code and draws no map: nothing needs initialising here.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns 0, ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
