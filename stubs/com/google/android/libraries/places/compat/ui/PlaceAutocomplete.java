package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

/**
 * Stand-in for the Places SDK compatibility library's PlaceAutocomplete: builds the intent of the
 * stand-in search screen (PlaceSearchActivity) and reads its result.
 */
public final class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_BOUNDS = "standin.places.bounds";
    static final String EXTRA_TYPE_FILTER = "standin.places.type_filter";
    static final String EXTRA_NAME = "standin.places.name";
    static final String EXTRA_ADDRESS = "standin.places.address";
    static final String EXTRA_LAT = "standin.places.lat";
    static final String EXTRA_LNG = "standin.places.lng";
    static final String EXTRA_STATUS_CODE = "standin.places.status_code";
    static final String EXTRA_STATUS_MESSAGE = "standin.places.status_message";

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_NAME)) {
            return null;
        }
        return new Entry(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)));
    }

    public static Status getStatus(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_STATUS_CODE)) {
            return new Status(CommonStatusCodes.SUCCESS);
        }
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR),
                intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {
        private AutocompleteFilter filter;
        private LatLngBounds boundsBias;

        /** Only MODE_OVERLAY is offered; the stand-in screen is the same in every mode. */
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        public IntentBuilder setBoundsBias(LatLngBounds boundsBias) {
            this.boundsBias = boundsBias;
            return this;
        }

        public Intent build(Activity activity) {
            Intent intent = new Intent(activity, PlaceSearchActivity.class);
            if (filter != null) {
                intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
            }
            if (boundsBias != null) {
                intent.putExtra(EXTRA_BOUNDS, new double[]{boundsBias.southwest.latitude,
                        boundsBias.southwest.longitude, boundsBias.northeast.latitude, boundsBias.northeast.longitude});
            }
            return intent;
        }
    }

    /** A place of the stand-in's list. */
    static final class Entry implements Place {
        final String name;
        final String address;
        final LatLng latLng;

        Entry(String name, String address, LatLng latLng) {
            this.name = name;
            this.address = address;
            this.latLng = latLng;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public String toString() {
            return name + ", " + address;
        }
    }
}
