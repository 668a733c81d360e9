/*
 * Checks how the app starts: the manifest names MainApplication_ as the application and
 * SplashActivity_ as the launcher. It then advances the simulated clock to pin the splash's
 * hand-over to exactly three seconds.
 */
package com.telvodor.taxiexplorer;

import android.app.Activity;
import android.content.Intent;

import com.telvodor.taxiexplorer.domains.cities.CitiesActivity_;
import com.telvodor.taxiexplorer.domains.splash.SplashActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts as Android starts it, and the splash hands over to the city list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensCityListAfterThreeSeconds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication_);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity_.class.getName(), launch.getComponent().getClassName());

        // setup takes the splash through create, start and resume, which begins its timer.
        Activity splash = Robolectric.buildActivity(SplashActivity_.class, launch).setup().get();
        // 2.9 s of simulated time is just short of the hand-over. Nothing has started yet and the
        // splash is not finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The extra 100 ms reaches 3 s. At that point the city list must have been started and the
        // splash must be finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CitiesActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
