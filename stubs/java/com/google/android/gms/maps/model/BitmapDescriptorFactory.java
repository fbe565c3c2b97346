/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), whose served versions
 * have no MapView.getMap(). It is not Google's code and draws no map: makes marker images from resources.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
