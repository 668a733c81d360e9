/*
 * Drives the about screen and then the libraries page under Robolectric in a single test. It reads
 * the version label, clicks the libraries row and takes the intent that click started, then builds
 * the libraries activity from that same intent so any extras carry over. The page's web view is
 * checked once right after setup and again after the main looper's clock is moved on. Finally the
 * bundled asset is read directly to check its content.
 */
package com.telvodor.taxiexplorer.domains;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.domains.about.AboutActivity_;
import com.telvodor.taxiexplorer.domains.libraries.LibrariesActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen shows the version and opens the libraries page, which shows libraries.html. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutOpensLibrariesPage() throws Exception {
        // setup() runs create, start and resume, so the views are inflated and their click
        // listeners bound before findViewById and performClick.
        Activity about = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        assertEquals("Taxi Explorer 1.0", ((TextView) about.findViewById(R.id.activity_about_tv_version)).getText().toString());
        about.findViewById(R.id.activity_about_tv_libraries).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would return a later intent or null.
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(LibrariesActivity_.class.getName(), next.getComponent().getClassName());

        Activity libraries = Robolectric.buildActivity(LibrariesActivity_.class, next).setup().get();
        WebView webView = libraries.findViewById(R.id.activity_libraries_wv);
        assertEquals("file:///android_asset/libraries.html", shadowOf(webView).getLastLoadedUrl());
        // Right after setup the web view is still invisible; it becomes visible only once the
        // looper's clock has moved 1.5 s, so a reveal scheduled later than that would fail the
        // next check.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, webView.getVisibility());

        try (InputStream page = libraries.getAssets().open("libraries.html")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            String html = new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html.contains("Retrofit"));
        }
    }
}
