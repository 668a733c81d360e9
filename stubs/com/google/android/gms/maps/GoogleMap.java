package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API's GoogleMap: keeps the camera, markers, polylines and
 * listeners of the map shown by SupportMapFragment. Camera moves apply at once. The camera is a
 * centre and a scale (degrees of longitude per pixel); see Projection for the mapping.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    /** Zoom 21 of a 256 px world, the closest the map goes. */
    private static final double MIN_LNG_PER_PX = 360.0 / (256.0 * (1 << 21));
    private static final double MAX_LNG_PER_PX = 360.0 / 256.0;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    private double centerLat;
    private double centerLng;
    private double lngPerPx = MAX_LNG_PER_PX;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    /** The view's size once laid out; until then the size of the last bounds update. */
    private int viewWidth;
    private int viewHeight;
    private int fallbackWidth = 256;
    private int fallbackHeight = 256;

    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnMarkerDragListener markerDragListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * This only records the flag and draws no location layer. It never checks permissions, whereas
     * the real map throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void animateCamera(CameraUpdate update) {
        if (update.bounds == null) {
            centerLat = update.target.latitude;
            centerLng = update.target.longitude;
        } else {
            LatLngBounds b = update.bounds;
            LatLng center = b.getCenter();
            int w = Math.max(1, update.width - 2 * update.padding);
            int h = Math.max(1, update.height - 2 * update.padding);
            double cos = Math.cos(Math.toRadians(center.latitude));
            double scale = Math.max((b.northeast.longitude - b.southwest.longitude) / w,
                    (b.northeast.latitude - b.southwest.latitude) / (h * cos));
            centerLat = center.latitude;
            centerLng = center.longitude;
            lngPerPx = Math.min(MAX_LNG_PER_PX, Math.max(MIN_LNG_PER_PX, scale));
            fallbackWidth = Math.max(1, update.width);
            fallbackHeight = Math.max(1, update.height);
        }
    }

    public Projection getProjection() {
        return new Projection(centerLat, centerLng, lngPerPx,
                viewWidth > 0 ? viewWidth : fallbackWidth, viewHeight > 0 ? viewHeight : fallbackHeight);
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no marker position");
        }
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** Moves the camera by a pixel offset, as a finger pan does. */
    void panBy(float dx, float dy) {
        double latPerPx = lngPerPx * Math.cos(Math.toRadians(centerLat));
        centerLat = Math.max(-85.0, Math.min(85.0, centerLat - dy * latPerPx));
        centerLng = new LatLng(0, centerLng + dx * lngPerPx).longitude;
    }
}
