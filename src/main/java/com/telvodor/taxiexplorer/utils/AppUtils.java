/*
 * Static helpers that read the application Context stored by init: store and email intents, asset
 * copying and bitmap loading, screen and system bar measurements, and colored views drawn behind
 * the status and navigation bars. Rotation handling is shared state. getScreenRotationOnPhone
 * keeps one OrientationEventListener and a list of callbacks, and on each sensor event passes the
 * display's Surface rotation to every callback in the list. setTransparentBar and
 * setMarginOrientation register such callbacks, map the rotation to an Orientation, and re-place a
 * bottom bar view or a view's margins from the real and usable screen sizes. Each keeps its own
 * last orientation and counter, so repeated events in one orientation stop relaying out after a
 * fixed number of updates.
 */
package com.telvodor.taxiexplorer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.analytic.AppAnalytic;
import com.telvodor.taxiexplorer.domains.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class AppUtils {

    /**
     * Where the navigation bar sits: ROTATION_0 and ROTATION_180 both map to PORTRAIT, ROTATION_90
     * to LANDSCAPE_LEFT and ROTATION_270 to LANDSCAPE_RIGHT; any other value also falls back to
     * PORTRAIT.
     */
    public enum Orientation {PORTRAIT, LANDSCAPE_LEFT, LANDSCAPE_RIGHT}

    /**
     * Last orientation applied by setTransparentBar's callback; the next setTransparentBar call
     * also uses it for the bottom bar's first placement. It starts as PORTRAIT.
     */
    private static Orientation currentOrientationStatus = Orientation.PORTRAIT;
    /**
     * The same for setMarginOrientation, kept apart so the two callbacks never reset each other's
     * counter.
     */
    private static Orientation currentOrientationMargin = Orientation.PORTRAIT;
    /**
     * Margin updates made in the current orientation; reset to 0 when the orientation changes.
     */
    private static int marginOrientationCount = 0;
    /**
     * Counterpart for the bottom bar, starting at the default 0.
     */
    private static int statusOrientationCount;
    /**
     * Updates run while a counter is at most this value, so 101 sensor events in one orientation
     * relayout and later ones are ignored until the orientation changes.
     */
    private static final int MAX_COUNT_RELOAD_LAYOUT_ORIENTATION = 100;
    /**
     * Set by init; resources, assets, system services and the package manager are all reached
     * through it. Some methods throw with a message when it is null; the rest use it directly.
     */
    private static Context context;
    /**
     * setTransparentBar clears the listeners of earlier screens; stopOrientationEventListener
     * leaves them here, so the next event listener notifies every earlier one too.
     */
    private static List<OnScreenRotationDetectListener> onScreenRotationDetectListeners;
    /**
     * The one sensor listener in use; each getScreenRotationOnPhone call disables it and puts a
     * new one in its place.
     */
    private static OrientationEventListener orientationEventListener;

    /**
     * Receives the display's current Surface.ROTATION_* value.
     */
    public interface OnScreenRotationDetectListener {
        void onScreenRotation(int rotation);
    }

    /**
     * No instances; every member is static.
     */
    private AppUtils() {
    }

    /**
     * Must run before any helper that reads context; the Context stays in the static field until
     * init is called again.
     */
    public static void init(Context context) {
        AppUtils.context = context;
    }

    /**
     * Builds a new Gson with default settings on each call; nothing is cached.
     */
    public static Gson getGson() {
        return new Gson();
    }

    /**
     * Opens this app's store page: first through the market: scheme, which a store app handles,
     * and if no activity accepts it, the same page over https for a browser.
     */
    public static void goToWriteAReviewApp(Activity context) {
        try {
            context.startActivity(rateIntentForUrl(context, "market://details"));
        } catch (ActivityNotFoundException e) {
            context.startActivity(rateIntentForUrl(context, "https://play.google.com/store/apps/details"));
        }
    }

    private static Intent rateIntentForUrl(Activity context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, context.getPackageName())));
        // NO_HISTORY keeps the store page off the back stack. From Lollipop NEW_DOCUMENT is added,
        // earlier versions use CLEAR_WHEN_TASK_RESET instead, and MULTIPLE_TASK is set in both
        // cases.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK : Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Logs the tap first, then opens an email app addressed to the feedback address with a preset
     * subject. ACTION_SENDTO with a bare mailto: URI limits the choice to email handlers; when
     * none resolves, or anything in the block throws, the activity shows the same error message
     * instead.
     */
    public static void goToSendFeedbackApp(MainActivity context) {
        try {
            AppAnalytic.getInstance().logFeedbackTapped();
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.text_email_feedback)});
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.text_subject_feedback));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                //noinspection WrongConstant
                context.showMessage(R.string.text_msg_error_app_for_action);
            }
        } catch (Exception e) {
            //noinspection WrongConstant
            context.showMessage(R.string.text_msg_error_app_for_action);
        }
    }

    /////////////////////////
    // PREPARED FILE
    @Nullable
    public static String prepareFilePathFromAssetsOrNull(@NonNull String fileName) {
        // Creates the copy in the cache dir and returns its path, so code that needs a real file
        // can read the asset's content; null when the asset is missing or the copy fails.
        if (context == null) {
            throw new NullPointerException("AppUtils.init before use");
        }

        // The copy keeps the asset's name and overwrites any earlier copy. Missing parent
        // folders under the cache dir are not created, so a name with subfolders ends in
        // IOException and null. Both streams are closed on every path.
        File outFile = new File(context.getCacheDir(), fileName);
        try (InputStream inputStream = context.getAssets().open(fileName);
             OutputStream output = new FileOutputStream(outFile)) {

            // Copies in 1024-byte chunks; read returns -1 only at end of stream, and a short read
            // writes just length bytes.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }

            // Reached only after the whole asset is written; the streams close once this value is
            // computed.
            return outFile.getPath();
        } catch (IOException e) {
            AppLogger.e("prepareFilePathFromAssetsOrNull :: exception ", e);
            return null;
        }
    }

    @Nullable
    public static Bitmap openBitmapFromAssets(String serviceName) {
        // Loads a service icon from assets; null when the file is missing or unreadable, and also
        // when BitmapFactory cannot decode the data.
        if (context == null) {
            throw new NullPointerException("AppUtils.init before use");
        }

        // A serviceName "x" opens "services/x.png"; the stream is closed after decoding.
        try (InputStream inputStream = context.getAssets().open(String.format("services/%s.png", serviceName))) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 keeps full alpha at four bytes per pixel.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            AppLogger.e("openBitmapFromAssets :: exception ", e);
            return null;
        }
    }

    /**
     * True when at least one installed activity handles ACTION_VIEW for the URI, for example
     * another app's custom scheme. It needs init, as context is read without a check.
     */
    public static boolean canOpenSchema(String schema) {
        return (context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(schema)), 0).size() > 0);
    }

    public static void setTransparentBar(Activity activity, int topBarColor, int bottomBarColor) {
        // Makes the system bars see-through and, from Marshmallow, adds colored views behind them
        // inside the content frame. Below KitKat it does nothing at all. It expects index 0 of
        // android.R.id.content to hold the activity's layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Lollipop and up: the window draws bar backgrounds itself, status translucency gives way
        // to a transparent status color, and the navigation bar turns translucent. KitKat only
        // gets the translucent status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // A new screen's bars replace the rotation listeners of the screens before it, so those
        // are not kept alive; a rotation recreates them anyway.
        if (onScreenRotationDetectListeners != null) {
            onScreenRotationDetectListeners.clear();
        }

        ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
        // Index 0 is the activity's own layout. The bars added by an earlier call sit from index 1
        // on and are removed here.
        while (group.getChildCount() > 1) {
            group.removeViewAt(1);
        }
        // The colored views are added only from Marshmallow; on Lollipop and Lollipop MR1 only the
        // window flags change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Top bar: full width, status bar height, topBarColor; added after the layout, so it
            // draws over it at the top.
            int bheight = getHeightStatusBar();
            View bar = new View(activity);
            bar.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, bheight));
            bar.setBackgroundColor(topBarColor);
            group.addView(bar);

            // Bottom bar sizes are read once, here, from the real screen; the rotation callback
            // reuses these captured values.
            int bottomHeight = getHeightNavigationBar();
            int height = getHeightScreen();
            int width = getWidthScreen();
            View bar2 = new View(activity);
            bar2.setBackgroundColor(bottomBarColor);
            // Registers a callback that re-places the bottom bar whenever the sensor reports the
            // display rotation; it captures bar2 and the sizes above.
            getScreenRotationOnPhone(rotation -> {
                Orientation newRotation = Orientation.PORTRAIT;
                switch (rotation) {
                    case Surface.ROTATION_0:
                        newRotation = Orientation.PORTRAIT;
                        break;
                    case Surface.ROTATION_90:
                        newRotation = Orientation.LANDSCAPE_LEFT;
                        break;
                    case Surface.ROTATION_180:
                        newRotation = Orientation.PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        newRotation = Orientation.LANDSCAPE_RIGHT;
                        break;
                }
                // A new orientation restarts the count, so every turn gets a fresh run of up to
                // 101 relayouts.
                if (currentOrientationStatus != newRotation) {
                    statusOrientationCount = 0;
                }
                if (statusOrientationCount <= MAX_COUNT_RELOAD_LAYOUT_ORIENTATION) {
                    currentOrientationStatus = newRotation;
                    FrameLayout.LayoutParams params;
                    // Portrait: a full-width strip at the bottom, e.g. height 1920 and bar 144
                    // give a top margin of 1776. LANDSCAPE_LEFT: a full-height strip whose left
                    // margin is width minus bar size, which puts it at the right edge.
                    // LANDSCAPE_RIGHT: the same strip at the left edge.
                    if (currentOrientationStatus == Orientation.PORTRAIT) {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomHeight);
                        params.setMargins(0, height - bottomHeight, 0, 0);
                    } else if (currentOrientationStatus == Orientation.LANDSCAPE_LEFT) {
                        params = new FrameLayout.LayoutParams(bottomHeight, FrameLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(width - bottomHeight, 0, 0, 0);
                    } else {
                        params = new FrameLayout.LayoutParams(bottomHeight, FrameLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(0, 0, bottomHeight, 0);
                    }
                    bar2.setLayoutParams(params);
                    bar2.requestLayout();
                    statusOrientationCount++;
                }
            });

            // First placement, before any sensor event, uses the orientation last recorded
            // (PORTRAIT if none yet); the callback may correct it on a later event.
            FrameLayout.LayoutParams params;
            if (currentOrientationStatus == Orientation.PORTRAIT) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomHeight);
                params.setMargins(0, height - bottomHeight, 0, 0);
            } else if (currentOrientationStatus == Orientation.LANDSCAPE_LEFT) {
                params = new FrameLayout.LayoutParams(bottomHeight, FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(width - bottomHeight, 0, 0, 0);
            } else {
                params = new FrameLayout.LayoutParams(bottomHeight, FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, bottomHeight, 0);
            }
            bar2.setLayoutParams(params);
            bar2.requestLayout();
            // Added after the top bar, so the frame holds the layout at 0, the top bar at 1 and
            // this bar at 2, the ones the loop above removes on the next call.
            group.addView(bar2);
        }
    }

    /**
     * Pixel height of the status bar from the platform's status_bar_height dimen; without that
     * resource, 24dp, e.g. 72 px at density 3.0.
     */
    public static int getHeightStatusBar() {
        if (context == null)
            throw new RuntimeException("Context be null");

        int heightId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int heightStatus = 0;
        if (heightId > 0) {
            heightStatus = context.getResources().getDimensionPixelSize(heightId);
        } else {
            // fallback: 24dp
            heightStatus = (int) (24 * context.getResources().getDisplayMetrics().density);
        }
        return heightStatus;
    }

    /**
     * Reads actionBarSize from the context's theme: the platform attribute from Honeycomb, the
     * app's own R.attr before it. Returns -1 when the theme does not define it. recycle hands the
     * TypedArray back for reuse, so it must come after the read.
     */
    public static int getHeightActionBar() {
        final int[] attr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? new int[]{android.R.attr.actionBarSize}
                : new int[]{R.attr.actionBarSize};
        TypedArray typedArray = context.obtainStyledAttributes(attr);
        int height = typedArray.getDimensionPixelSize(0, -1);
        typedArray.recycle();
        return height;
    }

    /**
     * Appends listener to the shared list and restarts sensor listening. The old
     * OrientationEventListener is disabled before the new one is built, and the new one is enabled
     * only if the device can detect orientation; otherwise no callback fires.
     */
    public static void getScreenRotationOnPhone(OnScreenRotationDetectListener listener) {
        if (context == null)
            throw new NullPointerException("AppUtils.init before use");

        if (onScreenRotationDetectListeners == null)
            onScreenRotationDetectListeners = new ArrayList<>();

        onScreenRotationDetectListeners.add(listener);

        // Looked up once; the sensor callback asks it for the display's current rotation on every
        // event.
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        stopOrientationEventListener();
        // Events keep arriving while the device moves, so listeners get many calls with the same
        // rotation; the callers' counters limit the relayouts.
        orientationEventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                // Forwards the display rotation rather than the sensor angle orientation; any other
                // value reaches no listener.
                switch (windowManager.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        for (OnScreenRotationDetectListener onScreenRotationDetectListener : onScreenRotationDetectListeners)
                            onScreenRotationDetectListener.onScreenRotation(Surface.ROTATION_0);
                        break;
                    case Surface.ROTATION_90:
                        for (OnScreenRotationDetectListener onScreenRotationDetectListener : onScreenRotationDetectListeners)
                            onScreenRotationDetectListener.onScreenRotation(Surface.ROTATION_90);
                        break;
                    case Surface.ROTATION_180:
                        for (OnScreenRotationDetectListener onScreenRotationDetectListener : onScreenRotationDetectListeners)
                            onScreenRotationDetectListener.onScreenRotation(Surface.ROTATION_180);
                        break;
                    case Surface.ROTATION_270:
                        for (OnScreenRotationDetectListener onScreenRotationDetectListener : onScreenRotationDetectListeners)
                            onScreenRotationDetectListener.onScreenRotation(Surface.ROTATION_270);
                        break;
                }
            }
        };
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    /**
     * With no listener running, it only sets the field to null.
     */
    public static void stopOrientationEventListener() {
        if (orientationEventListener != null)
            orientationEventListener.disable();

        orientationEventListener = null;
    }

    public static int getHeightNavigationBar() {
        // Difference between the real and the usable screen size: height first, then width, else 0
        Point usableScreenSize = getAppUsableScreenSize();
        Point realScreenSize = getRealScreenSize();
        // E.g. real 1080x1920 and usable 1080x1776 give 144 from the heights; in landscape, real
        // 1920x1080 and usable 1776x1080 give 144 from the widths.
        if (usableScreenSize.y < realScreenSize.y) {
            return (realScreenSize.y - usableScreenSize.y);
        } else if (usableScreenSize.x < realScreenSize.x) {
            return (realScreenSize.x - usableScreenSize.x);
        }
        return 0;
    }

    /**
     * Pixel size of the area left to apps without system decorations such as the navigation bar,
     * in the current rotation.
     */
    public static Point getAppUsableScreenSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Full physical display size in the current rotation. API 17 and up use getRealSize; 14 to 16
     * call getRawWidth and getRawHeight by reflection, and a failed lookup leaves that field at 0;
     * older versions return (0, 0).
     */
    public static Point getRealScreenSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
            }
        }
        return size;
    }

    public static int getWidthScreen() {
        // Real width in pixels; it swaps with the height when the display rotates.
        return getRealScreenSize().x;
    }

    public static int getHeightScreen() {
        return getRealScreenSize().y;
    }

    /**
     * Only views whose layout params take margins are changed; any other view, or one with no
     * params yet, is left as is.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams pl = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
            pl.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static void setMarginOrientation(View view) {
        // Insets view so it clears the status bar at the top and the navigation bar on whichever
        // side that bar sits, and keeps doing so as the display rotates. Unlike
        // setTransparentBar's callback, bar sizes are read again on each update, so they follow
        // the current rotation.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            getScreenRotationOnPhone(rotation -> {
                Orientation newRotation = Orientation.PORTRAIT;
                switch (rotation) {
                    case Surface.ROTATION_0:
                        newRotation = Orientation.PORTRAIT;
                        break;
                    case Surface.ROTATION_90:
                        newRotation = Orientation.LANDSCAPE_LEFT;
                        break;
                    case Surface.ROTATION_180:
                        newRotation = Orientation.PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        newRotation = Orientation.LANDSCAPE_RIGHT;
                        break;
                }
                // Same reset-and-limit scheme as the bottom bar, with its own orientation and
                // counter.
                if (currentOrientationMargin != newRotation) {
                    marginOrientationCount = 0;
                }
                if (marginOrientationCount <= MAX_COUNT_RELOAD_LAYOUT_ORIENTATION) {
                    currentOrientationMargin = newRotation;
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // Portrait: navigation bar below, so a bottom margin; LANDSCAPE_LEFT puts it
                    // on the right and LANDSCAPE_RIGHT on the left. E.g. status 72 and navigation
                    // 144 in LANDSCAPE_LEFT give margins (0, 72, 144, 0).
                    if (currentOrientationMargin == Orientation.PORTRAIT) {
                        params.setMargins(0, getHeightStatusBar(), 0, getHeightNavigationBar());
                    } else if (currentOrientationMargin == Orientation.LANDSCAPE_LEFT) {
                        params.setMargins(0, getHeightStatusBar(), getHeightNavigationBar(), 0);
                    } else {
                        params.setMargins(getHeightNavigationBar(), getHeightStatusBar(), 0, 0);
                    }
                    view.requestLayout();
                    marginOrientationCount++;
                }
            });
            // Applies margins right away from the last recorded orientation, since the callback
            // runs only on a later sensor event.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (currentOrientationMargin == Orientation.PORTRAIT) {
                params.setMargins(0, getHeightStatusBar(), 0, getHeightNavigationBar());
            } else if (currentOrientationMargin == Orientation.LANDSCAPE_LEFT) {
                params.setMargins(0, getHeightStatusBar(), getHeightNavigationBar(), 0);
            } else {
                params.setMargins(getHeightNavigationBar(), getHeightStatusBar(), 0, 0);
            }
            view.requestLayout();
        }
    }
}
