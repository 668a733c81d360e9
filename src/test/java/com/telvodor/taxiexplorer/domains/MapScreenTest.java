/*
 * Checks the map screen's promotions and offers in several cities, where each main menu row leads,
 * and when the rating prompt shows. Each test opens the screen for a city after Paper storage has
 * been wiped. Promo counts are read both from the badges of the service rows and from the service
 * detail screen. That detail screen is built from the same kind of intent the services list sends.
 * The rating prompt is driven by writing the usage-days counter to Paper, then pausing and
 * resuming the screen so it can appear.
 */
package com.telvodor.taxiexplorer.domains;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.ActionEntry;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.domains.about.AboutActivity_;
import com.telvodor.taxiexplorer.domains.base.BaseDialog;
import com.telvodor.taxiexplorer.domains.cities.CitiesActivity_;
import com.telvodor.taxiexplorer.domains.main.MainActivity_;
import com.telvodor.taxiexplorer.domains.service_detail.ServiceDetailActivity_;
import com.telvodor.taxiexplorer.domains.upgrade.UpgradeActivity_;
import com.telvodor.taxiexplorer.services.TripStatistics;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.telvodor.taxiexplorer.domains.MapScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotions and offers, the main menu and the rating prompt of the map screen. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    @Before
    public void setUp() {
        // Clearing the default book resets the usage-day counter and whatever the rating prompt
        // stored, so the rate test starts with no prompt shown.
        Paper.book().destroy();
    }

    @Test
    public void promosAndOffersShowForTheirCityWhileValid() {
        // New York: its UberX promo; not its expired Yellow Cab one, nor Paris' or the UK's.
        ActivityController<MainActivity_> screen = open(city("New York"));
        // Sorted badges: two services have no promo and one, UberX, carries the single-promo badge
        // character.
        assertEquals(Arrays.asList("", "", "\u278A"), badges(screen.get()));
        TaxiService uberX = service("UberX");
        assertEquals(1, uberX.getPromoActionsCount());
        // The first two booking rows are the promotions header and the promo itself; neither has
        // an action button, so each appears as its bare title.
        assertEquals(Arrays.asList("Promotions", "20% off your first ride"), bookingRows(screen.get(), uberX).subList(0, 2));
        screen.pause().stop().destroy();

        // London: the promo for the whole United Kingdom.
        screen = open(city("London"));
        // The UK-wide promo reaches London's UberX but not Uber Exec.
        assertEquals(1, service("UberX").getPromoActionsCount());
        assertEquals(0, service("Uber Exec").getPromoActionsCount());
        screen.pause().stop().destroy();

        // San Francisco: the promo for all of California and its Lyft offer.
        screen = open(city("San Francisco"));
        // Two services show one badge each; Lyft's is an offer, whose row carries a "Get the
        // offer" button.
        assertEquals(Arrays.asList("", "\u278A", "\u278A"), badges(screen.get()));
        assertEquals(Arrays.asList("Offers", "Ride with Lyft Get the offer"), bookingRows(screen.get(), service("Lyft")).subList(0, 2));
        assertEquals(1, service("UberX").getPromoActionsCount());
        screen.pause().stop().destroy();
    }

    @Test
    public void menuRowsOpenTheirScreensAndIntents() {
        ActivityController<MainActivity_> screen = open(city("New York"));
        MainActivity_ main = screen.get();

        Intent cities = menu(main, R.id.layout_main_menu_tv_select_city);
        assertEquals(CitiesActivity_.class.getName(), cities.getComponent().getClassName());
        // The select-city row sets the re-select extra, so the list opens even though a city is
        // stored.
        assertTrue(cities.getBooleanExtra(CitiesActivity_.IS_RE_SELECTED_CITY_EXTRA, false));
        assertEquals(UpgradeActivity_.class.getName(), menu(main, R.id.layout_main_menu_tv_get_premium_feature).getComponent().getClassName());
        // Write a review opens the store page by its market URI.
        assertEquals(Uri.parse("market://details?id=com.telvodor.taxiexplorer"), menu(main, R.id.layout_main_menu_tv_write_a_review).getData());
        assertEquals(AboutActivity_.class.getName(), menu(main, R.id.layout_main_menu_tv_about).getComponent().getClassName());
        // Cancel starts no activity.
        assertNull(menu(main, R.id.layout_main_menu_tv_cancel));

        // With no app able to handle mail, send feedback starts nothing and a snackbar shows the
        // no-app error.
        assertNull(menu(main, R.id.layout_main_menu_tv_send_feedback));
        assertEquals(main.getString(R.string.text_msg_error_app_for_action),
                ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        // Once the package manager resolves a mailto SENDTO intent to an activity, the same row
        // sends such an intent, and its first recipient is the feedback address string.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        Intent feedback = menu(main, R.id.layout_main_menu_tv_send_feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals(main.getString(R.string.text_email_feedback), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        screen.pause().stop().destroy();
    }

    @Test
    public void rateDialogPastOneUsageDayOnceUntilSixtyMore() {
        ActivityController<MainActivity_> screen = open(city("New York"));
        MainActivity_ main = screen.get();
        // A fresh start shows no dialog.
        assertNull(shown(main, BaseDialog.class));

        // Two usage days is past one, so the prompt appears on the next resume.
        Paper.book().write(TripStatistics.MAP_TRIPS_USAGE_DAYS_KEY, 2);
        BaseDialog rate = resumeAndFindDialog(screen);
        assertEquals(main.getString(R.string.text_rate_dialog), dialogText(rate, R.id.dialog_base_tv_title));
        // Declining closes the prompt and opens nothing, and a further resume at the same count
        // does not show it again.
        rate.getView().findViewById(R.id.dialog_base_btn_left).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shown(main, BaseDialog.class));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(resumeAndFindDialog(screen));

        // At 63 days, more than sixty past the 2-day showing, the prompt shows once more;
        // accepting it opens the store page.
        Paper.book().write(TripStatistics.MAP_TRIPS_USAGE_DAYS_KEY, 63);
        rate = resumeAndFindDialog(screen);
        rate.getView().findViewById(R.id.dialog_base_btn_right).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shown(main, BaseDialog.class));
        assertEquals(Uri.parse("market://details?id=com.telvodor.taxiexplorer"), shadowOf(main).getNextStartedActivity().getData());
        screen.pause().stop().destroy();
    }

    private static BaseDialog resumeAndFindDialog(ActivityController<MainActivity_> screen) {
        // Pausing and then resuming reruns the screen's resume step, and idling lets a posted
        // dialog attach before the lookup.
        screen.pause().resume();
        shadowOf(getMainLooper()).idle();
        return shown(screen.get(), BaseDialog.class);
    }

    private static String dialogText(BaseDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** The promo badges of the service rows on the map screen, sorted. */
    private static List<String> badges(MainActivity_ main) {
        LinearLayout rows = main.findViewById(R.id.activity_main_ll_taxi_services);
        List<String> badges = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            badges.add(((TextView) rows.getChildAt(i).findViewById(R.id.layout_item_taxi_service_tv_count)).getText().toString());
        }
        // Sorting makes the check independent of the order of the rows.
        Collections.sort(badges);
        return badges;
    }

    /** Opens the service's detail screen, as the services list does, and returns its booking rows' titles, each with its button's text. */
    private static List<String> bookingRows(MainActivity_ main, TaxiService service) {
        // The detail screen is built from the intent the services list would send, which carries
        // the service object.
        Intent intent = ServiceDetailActivity_.intent(main).taxiService(service).get();
        ActivityController<ServiceDetailActivity_> detail = Robolectric.buildActivity(ServiceDetailActivity_.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        // Each service passed here has exactly one promo or offer, so the detail badge must show
        // that one.
        assertEquals("\u278A", ((TextView) detail.get().findViewById(R.id.activity_service_detail_tv_count)).getText().toString());
        ListView list = detail.get().findViewById(R.id.fragment_booking_detail_lv_services);
        ListAdapter rows = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Only ActionEntry items are collected; other kinds of rows in the list are skipped.
            if (rows.getItem(i) instanceof ActionEntry) {
                Button button = rows.getView(i, null, list).findViewById(R.id.layout_item_booking_item_btn_action);
                // A row without an action button adds only its title.
                titles.add(((ActionEntry) rows.getItem(i)).title + (button == null ? "" : " " + button.getText()));
            }
        }
        // The detail controller is torn down so it does not stay alive during the caller's next
        // steps.
        detail.pause().stop().destroy();
        return titles;
    }
}
