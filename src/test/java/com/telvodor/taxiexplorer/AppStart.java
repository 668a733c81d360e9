/*
 * Starts two local servers on their default ports, then follows the activities the app launches.
 * Each new intent is built and set up, the main looper is run, and the visible text of the
 * screen's view tree is printed. The loop ends once five one-second idles in a row start nothing
 * new. The servers are stopped in the finally block even if a screen fails to start.
 */
package com.telvodor.taxiexplorer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.BackendServer;
import server.DirectionsServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, which stands in for the Android host: the manifest's
 * application, then its launcher activity and every screen that starts from it, each printed as
 * it shows. Not part of the test suite; run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        DirectionsServer.start(DirectionsServer.DEFAULT_PORT);
        try {
            Application application = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + application.getClass().getName());
            // The launcher intent declared in the manifest. If it is null, the loop only idles
            // five times and then ends.
            Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            // Counts the idle seconds since the last screen was shown. It is reset to 0 when a
            // screen shows and increased after each idle, so the loop ends after five empty
            // seconds.
            int quiet = 0;
            while (intent != null || quiet < 5) {
                if (intent != null) {
                    Activity activity = Robolectric.buildActivity(
                            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                            .setup().get();
                    // Runs the work the screen has posted, so its first content is there before it
                    // is printed.
                    shadowOf(getMainLooper()).idle();
                    System.out.println("\n== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
                    print(activity.getWindow().getDecorView(), "");
                    quiet = 0;
                }
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Takes the next queued start from the application, so each intent is handled only
                // once.
                intent = shadowOf(application).getNextStartedActivity();
                // An implicit intent has no component class that could be built. Its action is
                // printed and it is dropped.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("(asks for " + intent.getAction() + ")");
                    intent = null;
                }
                quiet++;
            }
        } finally {
            BackendServer.stop();
            DirectionsServer.stop();
        }
    }

    /**
     * Skips any view that is not VISIBLE, together with all its children. Indentation grows by two
     * spaces per level of nesting.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
