/*
 * Robolectric tests for two screens, the map screen's panel of taxi services and the trip's
 * services list, using services and prices from the app's DataManager with the city of id 1
 * selected before each test. The first test builds MainActivity_ and checks the banner, the panel
 * rows and the intent that a click on the panel sends to ServicesActivity_. The second test prices
 * a fixed route, opens ServicesActivity_ with it and reads the list back through the helper
 * methods below. It then advances the trip by a minute and the looper by a second to see prices
 * and times redrawn, and clicks a row to check the intent for the detail screen. The helpers turn
 * adapter views into plain strings so the assertions can compare text.
 */
package com.telvodor.taxiexplorer.domains;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.core.TripCoord;
import com.telvodor.taxiexplorer.domains.main.MainActivity_;
import com.telvodor.taxiexplorer.domains.service_detail.ServiceDetailActivity_;
import com.telvodor.taxiexplorer.domains.services.ServicesActivity_;
import com.telvodor.taxiexplorer.models.TimeSpanType;
import com.telvodor.taxiexplorer.services.DataManager;
import com.telvodor.taxiexplorer.utils.ViewUtils;
import com.telvodor.taxiexplorer.widgets.AdsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen's services panel and the services list of a trip. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private DataManager dataManager;

    @Before
    public void setUp() {
        dataManager = MainApplication_.getInstance().getComponent().getDataManager();
        // The selection is DataManager state, so it has to be set before any activity is built. If
        // several cities carry id 1, the last one wins; if none does, the earlier selection stays.
        for (City city : dataManager.getAllCities()) {
            if (city.cityId == 1) {
                dataManager.setCitySelected(city);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mapScreenShowsServiceTypesAndOpensList() {
        Intent intent = MainActivity_.intent(RuntimeEnvironment.getApplication())
                .isAnimation(false).lat(-1000).lng(-1000).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).get();
        // setup() runs the activity through create, start and resume. idle() then runs the work
        // posted to the main looper during setup, which the panel and title checks below rely on.
        Activity main = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        assertEquals("New York", main.getTitle().toString());
        AdsView banner = main.findViewById(R.id.activity_main_ads_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The layout height is in pixels, so the expected value is the banner's dp height
        // converted by dpToPx.
        assertEquals(ViewUtils.dpToPx(AdsView.BANNER_HEIGHT_DP), banner.getLayoutParams().height);

        LinearLayout panel = main.findViewById(R.id.activity_main_ll_taxi_services);
        Set<String> prices = new HashSet<>();
        // Prices are collected into a set, so equal prices from different rows collapse into one
        // entry.
        for (int i = 0; i < panel.getChildCount(); i++) {
            View row = panel.getChildAt(i);
            ImageView logo = row.findViewById(R.id.layout_item_taxi_service_iv_logo);
            assertTrue(logo.getDrawable() instanceof BitmapDrawable);
            prices.add(((TextView) row.findViewById(R.id.layout_item_taxi_service_tv_price)).getText().toString());
        }
        assertEquals(3, panel.getChildCount());
        // UberX: minimum 8.00 + booking 2.75; Lyft: minimum 7.50 + booking 2.50; taxi: the start price of now
        assertTrue(prices.toString(), prices.remove("$ 10.75") && prices.remove("$ 10.00"));
        // After UberX and Lyft are removed, only the taxi's price remains. It depends on the hour
        // the test runs, so any of the three start prices is accepted.
        assertTrue(prices.toString(), Arrays.asList("$ 3.00", "$ 3.50", "$ 4.00").containsAll(prices));

        main.findViewById(R.id.activity_main_ll_wrapper_services).performClick();
        // Robolectric records the started intent instead of launching the activity, and
        // getNextStartedActivity hands that intent back here.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ServicesActivity_.class.getName(), list.getComponent().getClassName());
        HashMap<String, List<TaxiService>> byType =
                (HashMap<String, List<TaxiService>>) list.getSerializableExtra("hashMap");
        // The panel shows one row per type, but the map holds every service of that type: 2 + 1 +
        // 2 = 5.
        assertEquals(2, byType.get("taxi").size());
        assertEquals(1, byType.get("uber").size());
        assertEquals(2, byType.get("lyft").size());
        // The map screen sends no route, so the trip extra is absent.
        assertNull(list.getSerializableExtra("trip"));
    }

    @Test
    public void servicesListGroupsTripPricesAndRefreshesEverySecond() {
        Trip trip = nycTrip();
        HashMap<String, List<TaxiService>> byType = dataManager.getTaxiServicesByTrip(trip, false);
        Intent intent = ServicesActivity_.intent(RuntimeEnvironment.getApplication()).hashMap(byType).trip(trip).get();
        Activity services = Robolectric.buildActivity(ServicesActivity_.class, intent).setup().get();
        StickyListHeadersListView list = services.findViewById(R.id.activity_services_lv_services);

        // day tariff: 3.00 + 5 mi x 3.50 + 3 min waiting x 0.70; UberX 2.55 + 8.75 + 15 min x 0.35 + 2.75 booking
        Set<String> expected = new HashSet<>();
        // 3.00 + 17.50 + 2.10 = 22.60, and both taxi services show that price.
        expected.add("taxi: Yellow Cab $ 22.60, Green Cab $ 22.60");
        // 2.55 + 8.75 + 5.25 + 2.75 = 19.30.
        expected.add("uber: UberX $ 19.30");
        expected.add("lyft: Lyft $ 18.60, Lyft Plus $ 27.50");
        assertEquals(expected, groups(list));
        // The total is 18:00, made of the 15 minute route plus the 3:00 of waiting that nycTrip
        // adds to the duration.
        assertEquals("5.00 mi. 18:00 min 3:00 min", footer(list));

        // This moves the trip's clock on by 60 seconds. idleFor(1 s) then lets the list's
        // once-a-second refresh run.
        trip.incrementCurrentTime(60);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more minute at 0.35 per minute gives 19.30 + 0.35 = 19.65.
        assertTrue(groups(list).contains("uber: UberX $ 19.65"));
        // groups() builds new views from the adapter, so this line checks separately that the row
        // already on screen was redrawn with the new price.
        assertEquals("$ 19.65", drawnPrice(list, "UberX"));
        assertEquals("5.00 mi. 19:00 min 3:00 min", footer(list));

        ListView rows = list.getWrappedList();
        int position = 0;
        while (!"Lyft Plus".equals(((TaxiService) list.getAdapter().getItem(position)).getName())) {
            position++;
        }
        // The click goes to the wrapped ListView with a freshly built row view, using the adapter
        // position as both position and id.
        rows.performItemClick(list.getAdapter().getView(position, null, rows), position, position);
        Intent detail = shadowOf(services).getNextStartedActivity();
        assertEquals(ServiceDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("Lyft Plus", ((TaxiService) detail.getSerializableExtra("taxiService")).getName());
        // assertSame requires the very Trip object passed to ServicesActivity_ to come back, not
        // an equal copy.
        assertSame(trip, detail.getSerializableExtra("trip"));
    }

    /** A 5 mile, 15 minute route on a Wednesday at 11:00, built as MainActivity.addPolyline builds it. */
    private static Trip nycTrip() {
        // clear() zeroes every field, including seconds and milliseconds, so the start time is
        // exact before set() fills in the moment.
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2024, Calendar.JULY, 17, 11, 0);
        // The long millisecond value is divided by 1000 before it is widened, so startTime is a
        // whole number of seconds.
        double startTime = time.getTimeInMillis() / 1000;
        double baseTime = TimeSpanType.getBaseTimeForDate(time.getTime()).getTime() / 1000;
        // 900 s is the 15 minute route. The footer check expects the waiting time computed from it
        // to be 180 s (3:00).
        double duration = 900;
        double waitingTime = TimeSpanType.computeWaitingTimeForDuration(duration);
        ArrayList<TripCoord> coords = new ArrayList<>();
        coords.add(new TripCoord(40.7128, -74.006, 0));
        coords.add(new TripCoord(40.7831, -73.9712, 0));
        Trip trip = new Trip();
        // The total time passed in is 900 + 180 = 1080 s, and the distance is 5 × 1609.344 =
        // 8046.72 m. Neither is computed from the two coordinates.
        trip.init("Broadway", "Trip data", startTime, baseTime, duration + waitingTime, 5 * 1609.344, waitingTime, coords);
        return trip;
    }

    /** Each header's type with the names and prices of the rows under it, as the list draws them. */
    private static Set<String> groups(StickyListHeadersListView list) {
        // A group starts at position 0 and again wherever the header id differs from the previous
        // position's. Only adjacent positions are compared.
        Set<String> groups = new HashSet<>();
        StringBuilder group = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (i == 0 || list.getAdapter().getHeaderId(i) != list.getAdapter().getHeaderId(i - 1)) {
                if (group != null) {
                    groups.add(group.toString());
                }
                // Each header opens a string such as "taxi:". Every row then appends " name
                // price", with a comma between rows of the same group.
                group = new StringBuilder(text(list.getAdapter().getHeaderView(i, null, list), R.id.layout_item_service_header_tv_title) + ":");
            } else {
                group.append(",");
            }
            View row = list.getAdapter().getView(i, null, list);
            group.append(" ").append(text(row, R.id.layout_item_service_item_tv_title))
                    .append(" ").append(text(row, R.id.layout_item_service_item_tv_price));
        }
        // Adds the last group, which the loop never flushes. This expects at least one row: with
        // an empty adapter group stays null and toString throws.
        groups.add(group.toString());
        return groups;
    }

    /** The price that the list's row of the service shows on screen. */
    private static String drawnPrice(StickyListHeadersListView list, String name) {
        ListView rows = list.getWrappedList();
        // Only child views laid out on screen are scanned. Children without a title view, such as
        // the footer, are skipped by the null check.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.findViewById(R.id.layout_item_service_item_tv_title) != null
                    && name.equals(text(row, R.id.layout_item_service_item_tv_title))) {
                return text(row, R.id.layout_item_service_item_tv_price);
            }
        }
        // Fails when no visible row has that name.
        throw new AssertionError("no row " + name);
    }

    private static String footer(StickyListHeadersListView list) {
        ListView rows = list.getWrappedList();
        // The footer is the wrapped ListView's last item, so its count includes the footer row
        // that the sticky adapter does not.
        View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        // Distance, total time and waiting time, joined by single spaces, for example "5.00 mi.
        // 18:00 min 3:00 min".
        return text(footer, R.id.layout_item_service_footer_tv_distance) + " "
                + text(footer, R.id.layout_item_service_footer_tv_total_time) + " "
                + text(footer, R.id.layout_item_service_footer_tv_waiting_time);
    }

    private static String text(View parent, int id) {
        // Throws if the view is missing or is not a TextView, which fails the calling test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
