/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), whose served versions
 * have no MapView.getMap(). It is not Google's code and draws no map: names the image of a marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
