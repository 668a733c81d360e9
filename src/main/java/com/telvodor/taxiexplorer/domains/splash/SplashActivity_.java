/*
 * Subclass that sets up SplashActivity as it is created. It sets a window flag, registers for
 * view-change callbacks and inflates the splash layout. Every setContentView overload then tells
 * this instance's OnViewChangedNotifier, which calls onViewChanged. That binds llContent and calls
 * initViews, so the delayed start only begins once the layout exists. IntentBuilder_ builds an
 * Intent for this class from a Context or from either fragment type, and starts it.
 */
package com.telvodor.taxiexplorer.domains.splash;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.telvodor.taxiexplorer.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashActivity_
        extends SplashActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier. Only listeners registered while it is the current static notifier,
     * which is during init_, receive its view-changed callbacks.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the static current one so the registration in init_ lands
        // on it. The previous notifier is put back after super.onCreate, so other instances keep
        // their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier swap is undone. The overridden setContentView then fires
        // onViewChanged, so initViews never runs before the layout is inflated.
        setContentView(R.layout.activity_splash);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the found view has another type than the caller assigns it to, a
        // ClassCastException is thrown at the call site.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Window window_ = getWindow();
        // Passing the same value as both flags and mask turns on only that bit and leaves the
        // other window flags as they are. This happens before super.onCreate and before any
        // content is set.
        window_.setFlags(
                1024
                , 1024
        );
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    public static SplashActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SplashActivity_.IntentBuilder_(fragment);
    }

    public static SplashActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SplashActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout lacks that id. initViews runs right after, so the three-second delay
        // counts from this binding.
        llContent = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_splash_ll_content));
        initViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks who starts the activity in this order: support fragment, framework fragment,
            // then the context. A context that is not an Activity cannot receive a result, so it
            // falls back to plain startActivity and requestCode has no effect.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
