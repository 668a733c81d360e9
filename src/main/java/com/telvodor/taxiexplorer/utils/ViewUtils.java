package com.telvodor.taxiexplorer.utils;

import android.content.res.Resources;
import android.view.View;

public class ViewUtils {

    private static final long PRESSED_DURATION = 100;

    private ViewUtils() {
    }

    /**
     * Uses the system display metrics, so no context is needed. Rounds to the nearest pixel.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Tap feedback: shows the pressed state of the view for a moment.
     */
    public static void performClick(View view) {
        view.setPressed(true);
        view.postDelayed(() -> view.setPressed(false), PRESSED_DURATION);
    }
}
