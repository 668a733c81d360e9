/*
 * A FrameLayout with no behaviour of its own. The three constructors only forward, so the view can
 * be created in code or inflated from XML, with or without a default style attribute.
 */
package com.telvodor.taxiexplorer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the map in the main layout.
 */
public class MapWrapperLayout extends FrameLayout {

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
