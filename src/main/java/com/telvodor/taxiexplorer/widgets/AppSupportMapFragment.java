/*
 * Puts a FrameLayout between the map fragment's view and its parent, so that every touch reaching
 * the map is first handed to an optional listener. onCreateView wraps the view that
 * SupportMapFragment builds. The wrapper reads the listener field each time a touch is dispatched,
 * so setting or clearing the listener works at any point in the fragment's life.
 */
package com.telvodor.taxiexplorer.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose touches are shown to a listener first and then always passed on to the map.
 */
public class AppSupportMapFragment extends SupportMapFragment {

    /**
     * Null means no listener; touches then go straight to the map.
     */
    private OnTouchListener nonConsumingTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view built by the superclass. Returning it without the wrapper would skip the
        // listener.
        View originalContentView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper touchableWrapper = new TouchableWrapper(inflater.getContext());
        touchableWrapper.addView(originalContentView);
        return touchableWrapper;
    }

    /**
     * The listener's return value is ignored: the map gets every touch.
     */
    public void setNonConsumingTouchListener(OnTouchListener listener) {
        this.nonConsumingTouchListener = listener;
    }

    public interface OnTouchListener {
        boolean onTouch(MotionEvent motionEvent);
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (nonConsumingTouchListener != null) {
                nonConsumingTouchListener.onTouch(event);
            }
            // Dispatch goes on whatever the listener returned, so the map still receives and
            // handles the touch.
            return super.dispatchTouchEvent(event);
        }
    }
}
