/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), whose served versions
 * have no MapView.getMap(). It is not Google's code and draws no map: a camera move to show an area.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
