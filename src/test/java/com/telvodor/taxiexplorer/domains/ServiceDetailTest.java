/*
 * Opens the service detail screen with a service and an optional Trip and reads its tab lists row
 * by row as plain text. With a trip the cost breakdown opens first and shows fare lines that
 * recompute as options are changed; without one the booking tab opens first and the cost breakdown
 * shows its empty text. Booking rows are checked by the view intent their button starts, which
 * turns into an app link once a resolver for the scheme is registered. The tariff tab lists each
 * section with its hours and rates.
 */
package com.telvodor.taxiexplorer.domains;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.core.TripCoord;
import com.telvodor.taxiexplorer.domains.service_detail.ServiceDetailActivity_;
import com.telvodor.taxiexplorer.models.TimeSpanType;
import com.telvodor.taxiexplorer.services.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cost breakdown, tariff and booking tabs of the service detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDetailTest {

    @Test
    public void costBreakdownInputsChangeTotalAtOnce() {
        // A 10 km, 1200 s trip, so the rows show 20 min driving plus 4 min waiting as 24:00 total.
        DataManager dataManager = selectCity(5);
        Trip trip = trip(40.4168, -3.7038, 40.4531, -3.6883, 10000, 1200);
        Activity detail = open(dataManager.getTaxiServicesByTrip(trip, false).get("taxi").get(0), trip);
        // With a trip the cost breakdown opens first; the booking test shows the booking tab
        // opening first without one.
        assertTrue(detail.findViewById(R.id.activity_service_detail_tv_cost_breakdown).isSelected());

        ListView list = detail.findViewById(R.id.fragment_tariff_detail_lv_services);
        // day section (Mon-Fri 07-21): 2.50 + 10 km x 1.30 + 4 min waiting x 0.38
        assertEquals(Arrays.asList("Trip", "Distance 10.00 km", "Total time 24:00 min", "Waiting time 4:00 min",
                "Day (T1)", "Start price 2.50 €", "Distance 13.00 €", "Waiting 1.52 €", "Total 17.02 €",
                "Options", "Airport supplement", "Large luggage 0 1 2 3", "Tip None 10% 15% 20%"), rows(list));

        ((CompoundButton) row(list, "Airport supplement").findViewById(R.id.layout_item_tariff_item_sw_on_off)).performClick();
        // A layout pass right after the tap, before queued work runs, meets the added fare line.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        // Runs queued work so the rows read below include the supplement.
        shadowOf(getMainLooper()).idle();
        // 17.02 + 5.50 = 22.52.
        assertTrue(rows(list).containsAll(Arrays.asList("Airport supplement 5.50 €", "Total 22.52 €")));
        assertTrue(((CompoundButton) row(list, "Airport supplement").findViewById(R.id.layout_item_tariff_item_sw_on_off)).isChecked());

        // Two pieces of large luggage add 1.00: 22.52 + 1.00 = 23.52.
        click(row(list, "Large luggage"), "2");
        assertTrue(rows(list).containsAll(Arrays.asList("Large luggage 1.00 €", "Total 23.52 €")));

        // 10% of 23.52 is 2.352, shown as 2.35, making 23.52 + 2.35 = 25.87.
        click(row(list, "Tip"), "10%");
        assertTrue(rows(list).containsAll(Arrays.asList("Tip 2.35 €", "Total 25.87 €")));
    }

    @Test
    public void withoutTripBookingOpensFirstAndRowsOpenLinks() {
        TaxiService yellowCab = selectCity(1).getTaxiServicesByTrip(null, true).get("taxi").get(0);
        Activity detail = open(yellowCab, null);
        assertTrue(detail.findViewById(R.id.activity_service_detail_tv_booking).isSelected());

        ListView list = detail.findViewById(R.id.fragment_booking_detail_lv_services);
        assertEquals(Arrays.asList("Book", "\u2706 NYC 311 Taxi information and lost property Dial",
                "\u270e NYC Taxi & Limousine Commission Fares and rules Open"), rows(list));
        assertEquals("tel:+12126399675", tap(detail, row(list, "\u2706")).getDataString());
        assertEquals("https://www.nyc.gov/site/tlc/index.page", tap(detail, row(list, "\u270e")).getDataString());

        // Starting an activity that nothing resolves now fails, so the dial button shows the error
        // message instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(list, "\u2706").findViewById(R.id.layout_item_booking_item_btn_action).performClick();
        shadowOf(getMainLooper()).idle();
        TextView message = detail.findViewById(R.id.snackbar_text);
        assertEquals(detail.getString(R.string.text_msg_error_app_for_action), message.getText().toString());

        detail.findViewById(R.id.activity_service_detail_tv_cost_breakdown).performClick();
        shadowOf(getMainLooper()).idle();
        // Without a trip the cost breakdown shows only its empty text.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fragment_tariff_detail_tv_empty).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.fragment_tariff_detail_lv_services).getVisibility());
    }

    @Test
    public void rideAppRowsOpenAppLinkOrWebFallback() {
        DataManager dataManager = selectCity(1);
        Trip trip = trip(40.7128, -74.006, 40.7831, -73.9712, 8046.72, 900);
        TaxiService uberX = dataManager.getTaxiServicesByTrip(trip, false).get("uber").get(0);
        Activity uber = open(uberX, trip);
        uber.findViewById(R.id.activity_service_detail_tv_booking).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = uber.findViewById(R.id.fragment_booking_detail_lv_services);
        // No app is registered for this service yet, so its row falls back to a web link.
        assertEquals("https://m.uber.com", tap(uber, row(list, "\u272a")).getDataString());

        // Once an app handles the scheme, the row opens an app link with both ends written to six
        // decimals.
        installApp("lyft://", "me.lyft.android");
        TaxiService lyftPlus = dataManager.getTaxiServicesByTrip(trip, false).get("lyft").get(1);
        Activity lyft = open(lyftPlus, trip);
        lyft.findViewById(R.id.activity_service_detail_tv_booking).performClick();
        shadowOf(getMainLooper()).idle();
        list = lyft.findViewById(R.id.fragment_booking_detail_lv_services);
        assertEquals("lyft://ridetype?id=lyft_plus&pickup[latitude]=40.712800&pickup[longitude]=-74.006000"
                        + "&destination[latitude]=40.783100&destination[longitude]=-73.971200",
                tap(lyft, row(list, "\u272a")).getDataString());

        installApp("olacabs://", "com.olacabs.customer");
        // A new trip in city 6, so the app link carries these coordinates.
        trip = trip(19.076, 72.8777, 19.1, 72.9, 4000, 900);
        Activity ola = open(selectCity(6).getTaxiServicesByTrip(trip, false).get("ola").get(0), trip);
        ola.findViewById(R.id.activity_service_detail_tv_booking).performClick();
        shadowOf(getMainLooper()).idle();
        list = ola.findViewById(R.id.fragment_booking_detail_lv_services);
        assertEquals("olacabs://app/launch?lat=19.076000&lng=72.877700&drop_lat=19.100000&drop_lng=72.900000",
                tap(ola, row(list, "\u272a")).getDataString());
    }

    @Test
    public void tariffTabShowsSectionsWithHoursAndLines() {
        TaxiService yellowCab = selectCity(1).getTaxiServicesByTrip(null, true).get("taxi").get(0);
        Activity detail = open(yellowCab, null);
        detail.findViewById(R.id.activity_service_detail_tv_tariff_details).performClick();
        shadowOf(getMainLooper()).idle();

        // Each section lists its hours per day group, then its rates; only the first carries
        // payment and a note.
        assertEquals(Arrays.asList("Day tariff", "Mon-Fri 06:00-16:00", "Sat-Sun 06:00-20:00",
                "Start price $ 3.00", "Distance rate $ 3.50 per mile", "Charged per 1/5 mile",
                "Waiting rate $ 0.70 per min", "Time charged per 60 sec", "Payment Cash or card",
                "Bridge and tunnel tolls are added to the fare.",
                "Weekday peak tariff", "Mon-Fri 16:00-20:00", "Start price $ 4.00", "Distance rate $ 3.50 per mile",
                "Charged per 1/5 mile", "Waiting rate $ 0.70 per min", "Time charged per 60 sec",
                "Night tariff", "Mon-Sun 20:00-06:00", "Start price $ 3.50", "Distance rate $ 3.50 per mile",
                "Charged per 1/5 mile", "Waiting rate $ 0.70 per min", "Time charged per 60 sec"),
                rows(detail.findViewById(R.id.fragment_tariff_detail_lv_services)));
    }

    /**
     * Selects every city with that id; an unknown id leaves the selection unchanged and raises no
     * error.
     */
    private static DataManager selectCity(int cityId) {
        DataManager dataManager = MainApplication_.getInstance().getComponent().getDataManager();
        for (City city : dataManager.getAllCities()) {
            if (city.cityId == cityId) {
                dataManager.setCitySelected(city);
            }
        }
        return dataManager;
    }

    /** Makes an app that opens the scheme's links known to the package manager. */
    private static void installApp(String scheme, String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".MainActivity";
        // Registered for a bare scheme URI; the package and class names only have to make the
        // ResolveInfo complete.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)), app);
    }

    /** A route on Wednesday 17 July 2024 at 11:00, built as MainActivity.addPolyline builds it. */
    private static Trip trip(double lat1, double lon1, double lat2, double lon2, double distance, double duration) {
        Calendar time = Calendar.getInstance();
        // Cleared first so seconds and milliseconds are zero and the start time is the same in
        // every run.
        time.clear();
        time.set(2024, Calendar.JULY, 17, 11, 0);
        // The waiting time is added to the duration for the total time, as the 4:00 and 24:00 rows
        // show.
        double waitingTime = TimeSpanType.computeWaitingTimeForDuration(duration);
        ArrayList<TripCoord> coords = new ArrayList<>(Arrays.asList(new TripCoord(lat1, lon1, 0), new TripCoord(lat2, lon2, 0)));
        Trip trip = new Trip();
        trip.init("Route", "Trip data", time.getTimeInMillis() / 1000,
                TimeSpanType.getBaseTimeForDate(time.getTime()).getTime() / 1000,
                duration + waitingTime, distance, waitingTime, coords);
        return trip;
    }

    /** Opens the detail screen with the intent ServicesActivity builds for a tapped service. */
    private static Activity open(TaxiService service, Trip trip) {
        Intent intent = ServiceDetailActivity_.intent(RuntimeEnvironment.getApplication()).taxiService(service).trip(trip).get();
        Activity detail = Robolectric.buildActivity(ServiceDetailActivity_.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return detail;
    }

    /** Taps a booking row's button and returns the view intent it started. */
    private static Intent tap(Activity detail, View row) {
        row.findViewById(R.id.layout_item_booking_item_btn_action).performClick();
        // Takes the intent Robolectric recorded, so each call sees only the latest start.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    /** Taps the option or count button with the given label. */
    private static void click(View row, String label) {
        // A row has either a set of option buttons or a set of count buttons; the option set is
        // used when it exists.
        ViewGroup buttons = row.findViewById(row.findViewById(R.id.layout_item_tariff_item_ll_enum) != null
                ? R.id.layout_item_tariff_item_ll_enum : R.id.layout_item_tariff_item_ll_count);
        // Every button with the label is clicked, not only the first.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The rows of a list as its adapter draws them, each as the texts it shows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The wrapped adapter's rows exclude the list's header and footer views.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a fresh row from its current data.
            rows.add(texts(adapter.getWrappedAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /** The last row whose texts start so: options come after the fare lines named like them. */
    private static View row(ListView list, String start) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Searches from the end, so the option row wins over a fare line that starts with the same
        // words.
        for (int i = adapter.getWrappedAdapter().getCount() - 1; i >= 0; i--) {
            View row = adapter.getWrappedAdapter().getView(i, null, list);
            if (texts(row).trim().startsWith(start)) {
                return row;
            }
        }
        throw new AssertionError("no row " + start + " in " + rows(list));
    }

    /**
     * Walks the view tree depth first, putting a space before each non-empty text, so a row reads
     * "Start price 2.50 €" once trimmed.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            return text.isEmpty() ? "" : " " + text;
        }
        StringBuilder texts = new StringBuilder();
        // A view that is neither a TextView nor a group adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
