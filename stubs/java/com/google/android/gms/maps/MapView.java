/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), whose served versions
 * have no MapView.getMap(). It is not Google's code and draws no map: a plain view whose GoogleMap calls its load callback once the view is laid out.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private boolean created;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
    }

    public void onResume() {
    }

    /** The map, once onCreate has run; null before. */
    public GoogleMap getMap() {
        return created ? map : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.onLaidOut();
    }
}
