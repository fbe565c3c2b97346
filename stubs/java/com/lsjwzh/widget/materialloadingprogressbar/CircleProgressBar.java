/*
 * Stand-in for the material loading spinner library (com.lsjwzh.widget.materialloadingprogressbar),
 * which no registry serves. It is not that library's code: a plain indeterminate ProgressBar that
 * takes the colour scheme, shown in its first colour.
 */
package com.lsjwzh.widget.materialloadingprogressbar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), colorResIds[0]), PorterDuff.Mode.SRC_IN);
        }
    }
}
