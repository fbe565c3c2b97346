/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), whose served versions
 * have no MapView.getMap(). It is not Google's code and draws no map: a map that keeps the markers, lines and camera moves given to it, so they can be read back.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final View view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<>();
    private OnMapLoadedCallback onMapLoadedCallback;
    private boolean loaded;

    GoogleMap(View view) {
        this.view = view;
    }

    /** The callback runs once, after the map's view is first laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded) {
            notifyLoaded();
        }
    }

    void onLaidOut() {
        if (!loaded) {
            loaded = true;
            notifyLoaded();
        }
    }

    private void notifyLoaded() {
        final OnMapLoadedCallback callback = onMapLoadedCallback;
        if (callback != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    /** The markers added so far, oldest first. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** The lines added so far, bottom first. */
    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    /** The camera moves so far, oldest first. */
    public List<CameraUpdate> getCameraUpdates() {
        return cameraUpdates;
    }
}
