/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), whose served versions
 * have no MapView.getMap(). It is not Google's code and draws no map: makes camera moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** A move that shows the whole area, with the given padding in pixels. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
