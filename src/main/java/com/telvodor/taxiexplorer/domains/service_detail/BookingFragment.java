/*
 * Shows a taxi service's action entries in a pinned-section list and turns a tapped button into a
 * URI opened with ACTION_VIEW. initViews builds the list from taxiService, so that argument must
 * be present before the views are created; trip is optional and only adds coordinates. Each
 * construct*Url method returns a web address unless AppUtils.canOpenSchema reports that the app
 * scheme can be opened, in which case it builds a scheme URL with pickup and drop points from
 * trip. After a non-empty URL is opened, the action is logged to analytics with the name of the
 * selected city.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.analytic.AppAnalytic;
import com.telvodor.taxiexplorer.core.ActionEntry;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.CityManager;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.core.TripCoord;
import com.telvodor.taxiexplorer.domains.base.BaseFragment;
import com.telvodor.taxiexplorer.utils.AppLogger;
import com.telvodor.taxiexplorer.utils.AppUtils;
import com.telvodor.taxiexplorer.utils.ViewUtils;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * BookingFragment_ reads the fragment arguments, binds the views and calls initViews; create this
 * fragment through BookingFragment_.builder().
 */
@EFragment(R.layout.fragment_booking)
public class BookingFragment extends BaseFragment {
    /**
     * Dereferenced in initViews and on every action, so it must be supplied.
     */
    @FragmentArg
    protected TaxiService taxiService;

    /**
     * May be null; the URL builders then leave out coordinates.
     */
    @FragmentArg
    protected Trip trip;

    @ViewById(R.id.fragment_booking_detail_lv_services)
    protected PinnedSectionListView headerListView;

    @ViewById(R.id.fragment_booking_detail_tv_empty)
    protected TextView tvEmpty;

    protected BookingAdapter bookingAdapter;

    // =============================================================================================
    // Lifecycle
    // =============================================================================================

    @Override
    protected void afterInject() {

    }

    // =============================================================================================
    // UI
    // =============================================================================================

    @Override
    protected void initViews() {

        // Adapter
        ArrayList<ActionEntry> bookingMenuItems = taxiService.getActionEntries();

        // The list is shown only when there is at least one entry; a null or empty list shows the
        // empty text instead.
        headerListView.setVisibility(bookingMenuItems != null && bookingMenuItems.size() > 0 ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(bookingMenuItems != null && bookingMenuItems.size() > 0 ? View.GONE : View.VISIBLE);

        View paddingView = new View(getContext());
        // A 30dp spacer is added as a header before setAdapter so the first row sits below it.
        paddingView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(30.0f)));
        headerListView.addHeaderView(paddingView);

        // A null list is handed on empty, as the list counts its rows when the adapter is set.
        this.bookingAdapter = new BookingAdapter(getContext(), bookingMenuItems != null ? bookingMenuItems : new ArrayList<>());
        // Every button tap in the adapter ends up in onActionButtonPerform.
        this.bookingAdapter.setOnActionListener(actionEntry -> onActionButtonPerform(actionEntry));
        this.headerListView.setAdapter(this.bookingAdapter);
    }

    // =============================================================================================
    // Action
    // =============================================================================================

    private void onActionButtonPerform(ActionEntry actionEntry) {
        // url stays null for unhandled types, so nothing is opened or logged for them.
        String url = null;
        String actionName = null;

        switch (actionEntry.type) {
            case taeWeb:
                url = actionEntry.data;
                actionName = "Webpage";
                break;

            case taeDial:
                // The entry data becomes a tel: URI; data "123" gives "tel:123".
                url = String.format("tel:%s", actionEntry.data);
                actionName = "Dial";
                break;

            case taeUber:
                url = constructUberUrl();
                actionName = "Uber";
                break;

            case taeLyft:
                url = constructLyftUrlForService(taxiService);
                actionName = "Lyft";
                break;

            case taeCabify:
                url = constructCabifyUrl();
                actionName = "Cabify";
                break;

            case taeOla:
                url = constructOlaUrl();
                actionName = "Ola";
                break;

            case taeAff:
                url = actionEntry.data;
                actionName = "Aff";
                break;

            default:
                AppLogger.i("ServiceViewController performAction failed, unknown action %d", actionEntry.type.name());
                // This name never reaches analytics, because url stays null on this path.
                actionName = "Unknown action";
                break;
        }

        // TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(url)) {
            AppLogger.i("ServiceViewController performAction: %s", url);
            openUrlPage(url);

            // Log Action
            String actionTitle = actionEntry.title;
            String serviceName = taxiService.getName();
            // The selected city must be non-null here, because its name is read directly.
            City city = CityManager.getInstance().getSelectedCity();
            AppAnalytic.getInstance().logBookingAction(actionName , actionTitle, serviceName, city.name);
        }
    }

    /**
     * If no activity handles the URI, a message is shown instead of the exception escaping; other
     * exceptions are not caught.
     */
    public void openUrlPage(String url) {
        try {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.text_msg_error_app_for_action);
        }
    }

    // =============================================================================================
    // URL construction
    // =============================================================================================

    private String constructLyftUrlForService(TaxiService taxiService) {

        // This web address is returned when the app scheme cannot be opened.
        String urlString = "https://www.lyft.com/";

        if (AppUtils.canOpenSchema("lyft://")) {
            // Info
            String rideTypeString = "lyft";
            String startParameterString = "";
            String endParameterString = "";

            // Type
            if (taxiService.getName().equals("Lyft Plus")) {
                rideTypeString = "lyft_plus";
            }

            // Coordinate
            if (trip != null) {
                TripCoord startCoord = trip.getStartCoord();
                TripCoord endCoord = trip.getEndCoord();

                // Locale.US keeps a dot as the decimal separator on every device; %f prints six
                // decimals, so 37.7749 becomes "37.774900".
                startParameterString = String.format(Locale.US, "&pickup[latitude]=%f&pickup[longitude]=%f", startCoord.lat, startCoord.lon);
                endParameterString = String.format(Locale.US, "&destination[latitude]=%f&destination[longitude]=%f", endCoord.lat, endCoord.lon);
            }

            // The result is the ride type followed by the pickup and destination parameters;
            // without a trip it is just the ride type.
            urlString = String.format("lyft://ridetype?id=%s%s%s", rideTypeString, startParameterString, endParameterString);
        }

        return urlString;
    }

    private String constructCabifyUrl() {

        String urlString = "https://cabify.com";

        if (AppUtils.canOpenSchema("cabify://")) {
            String stopsJson = "";
            String cabifyDomain = "cabify";

            // Coordinate
            if (trip != null) {
                TripCoord startCoord = trip.getStartCoord();
                TripCoord endCoord = trip.getEndCoord();

                String startCoordString = String.format(Locale.US, "{ \"loc\":{ \"latitude\":%f, \"longitude\":%f } }", startCoord.lat, startCoord.lon);
                String endCoordString = String.format(Locale.US, "{ \"loc\":{ \"latitude\":%f, \"longitude\":%f } }", endCoord.lat, endCoord.lon);

                // The whole string, including the leading "?json=", is URL-encoded next, so "?"
                // becomes "%3F" and "=" becomes "%3D".
                stopsJson = String.format("?json={\"stops\":[%s, %s]}", startCoordString, endCoordString);
                try {
                    stopsJson = URLEncoder.encode(stopsJson, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    stopsJson = "";
                }
            }

            urlString = String.format("%s://%s/journey%s", cabifyDomain, cabifyDomain, stopsJson);
        }

        return urlString;
    }

    private String constructOlaUrl() {

        String urlString = "https://www.olacabs.com";

        if (AppUtils.canOpenSchema("olacabs://")) {
            String stopsJson = "";

            // Coordinate
            if (trip != null) {
                TripCoord startCoord = trip.getStartCoord();
                TripCoord endCoord = trip.getEndCoord();

                // The query starts with "?" and joins pickup and drop with "&", giving
                // "?lat=..&lng=..&drop_lat=..&drop_lng=..".
                String utmPart = "?";
                String startCoordString = String.format(Locale.US, "lat=%f&lng=%f", startCoord.lat, startCoord.lon);
                String endCoordString = String.format(Locale.US, "drop_lat=%f&drop_lng=%f", endCoord.lat, endCoord.lon);

                stopsJson = String.format("%s%s&%s", utmPart, startCoordString, endCoordString);
            }

            urlString = String.format("olacabs://app/launch%s", stopsJson);
        }

        return urlString;
    }

    private String constructUberUrl() {

        String urlString = "https://m.uber.com";

        if (AppUtils.canOpenSchema("uber://")) {
            String uberDomain = "uber";
            String pickUpCoordinateString = "";
            String dropOffCoordinateString = "";

            // Coordinate
            if (trip != null) {
                TripCoord startCoord = trip.getStartCoord();
                TripCoord endCoord = trip.getEndCoord();

                pickUpCoordinateString = String.format(Locale.US, "&pickup[latitude]=%f&pickup[longitude]=%f", startCoord.lat, startCoord.lon);
                dropOffCoordinateString = String.format(Locale.US, "&dropoff[latitude]=%f&dropoff[longitude]=%f", endCoord.lat, endCoord.lon);
            }

            urlString = String.format("%s://?action=setPickup%s%s", uberDomain, pickUpCoordinateString, dropOffCoordinateString);
        }

        return urlString;
    }
}
