/*
 * Declares access to a header view, a zoom view and a root view of type T, styled-attribute
 * handling and four boolean state queries.
 */
package in.alnovo.vota.dealer.custom;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {
    void handleStyledAttributes(TypedArray typedArray);

    View getHeaderView();

    View getZoomView();

    T getPullRootView();

    boolean isPullToZoomEnabled();

    boolean isParallax();

    boolean isHideHeader();

    boolean isZooming();
}
