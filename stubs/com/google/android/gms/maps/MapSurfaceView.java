package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Marker;

/**
 * Part of the Google Maps stand-in: the plain view SupportMapFragment shows (no tiles, markers or
 * lines are drawn). It turns touches into map gestures: a tap reaches the map click (or marker
 * click) listener, a drag that starts within 24 dp of a draggable marker moves it through the
 * marker drag listener, any other drag pans the camera.
 */
final class MapSurfaceView extends View {
    private final GoogleMap map;
    private final float touchSlop;
    private final float hitRadius;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private Marker pressed;
    private boolean dragging;
    private float grabDx;
    private float grabDy;

    MapSurfaceView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        hitRadius = 24 * getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(232, 228, 216));
        setClickable(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        map.setViewSize(w, h);
    }

    /**
     * Only the first pointer's coordinates are read, so the real map's pinch zoom, double-tap
     * zoom, rotate and tilt gestures do nothing here; the camera can only pan.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                dragging = false;
                pressed = markerAt(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once a touch that began on a draggable marker moves past the touch
                // slop, whereas the real map starts a marker drag only after a long press.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    if (pressed != null && pressed.isDraggable()) {
                        startDrag();
                    }
                }
                if (dragging) {
                    dragTo(x, y);
                } else if (moved) {
                    map.panBy(lastX - x, lastY - y);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragTo(x, y);
                    dragging = false;
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragEnd(pressed);
                    }
                } else if (!moved) {
                    performClick();
                    tap(x, y);
                }
                pressed = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging && map.markerDragListener != null) {
                    map.markerDragListener.onMarkerDragEnd(pressed);
                }
                dragging = false;
                pressed = null;
                return true;
            default:
                return true;
        }
    }

    /** The topmost marker within the hit radius of (x, y), or null. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            double mx = projection.xOf(marker.getPosition());
            double my = projection.yOf(marker.getPosition());
            if (Math.hypot(mx - x, my - y) <= hitRadius) {
                return marker;
            }
        }
        return null;
    }

    private void startDrag() {
        Projection projection = map.getProjection();
        grabDx = (float) projection.xOf(pressed.getPosition()) - downX;
        grabDy = (float) projection.yOf(pressed.getPosition()) - downY;
        dragging = true;
        if (map.markerDragListener != null) {
            map.markerDragListener.onMarkerDragStart(pressed);
        }
    }

    private void dragTo(float x, float y) {
        pressed.setPosition(map.getProjection().latLngAt(x + grabDx, y + grabDy));
        if (map.markerDragListener != null) {
            map.markerDragListener.onMarkerDrag(pressed);
        }
    }

    private void tap(float x, float y) {
        if (pressed != null && map.markers.contains(pressed)) {
            boolean consumed = map.markerClickListener != null && map.markerClickListener.onMarkerClick(pressed);
            if (!consumed) {
                // An unconsumed marker tap only centres the camera here; the real map also opens
                // the marker's info window.
                map.animateCamera(CameraUpdateFactory.newLatLng(pressed.getPosition()));
            }
        } else if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(map.getProjection().latLngAt(x, y));
        }
    }
}
