/*
 * Subclass that binds the activity's views and builds launch intents. onCreate installs its own
 * notifier while init_ registers this activity as a listener, sets application and calls
 * initInject. It then restores the previous notifier before setContentView, whose override fires
 * notifyViewChanged into onViewChanged. onViewChanged looks up llRoot and wvContent and then runs
 * initViews, so the screen setup happens inside onCreate. IntentBuilder_ chooses whether a
 * fragment, an Activity or a plain Context starts the screen.
 */
package com.telvodor.taxiexplorer.domains.libraries;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibrariesActivity_
    extends LibrariesActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps a shared current notifier, so the registration in init_ lands on
        // this instance's notifier; restoring the previous one afterwards leaves other components'
        // registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call goes through the override below, which triggers onViewChanged, so views are
        // bound and initViews runs before onCreate returns.
        setContentView(R.layout.activity_libraries);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // application is assigned before initInject and before super.onCreate, so both already see
        // it set.
        application = MainApplication_.getInstance();
        initInject();
    }

    /**
     * Each setContentView overload notifies after the content is set, so the view fields are
     * looked up again whenever the content view is replaced.
     */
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

    /**
     * The three intent factories differ only in where a result goes; the fragment forms use the
     * fragment's activity as the Context.
     */
    public static LibrariesActivity_.IntentBuilder_ intent(Context context) {
        return new LibrariesActivity_.IntentBuilder_(context);
    }

    public static LibrariesActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LibrariesActivity_.IntentBuilder_(fragment);
    }

    public static LibrariesActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LibrariesActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout's ids refer to a LinearLayout and a WebView; an id missing
        // from the layout leaves the field null.
        llRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_libraries_ll_root));
        wvContent = ((WebView) hasViews.internalFindViewById(R.id.activity_libraries_wv));
        // initViews comes last because it dereferences both fields assigned just above.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LibrariesActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on which constructor was used;
         * both are null for the Context constructor.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LibrariesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LibrariesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LibrariesActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The launcher is chosen in this order: support fragment, framework fragment, Activity
         * context, then plain startActivity. Only the first three deliver a result for
         * requestCode; the plain-Context path starts the screen without one.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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
