/*
 * Subclass that sets up UpgradeActivity as it is created. Before the parent's onCreate it
 * registers for view-change callbacks, sets the application field and runs injection; after it, it
 * inflates the upgrade layout. Setting the content view triggers onViewChanged, which binds the
 * five views, attaches the two click handlers and calls initViews. Billing therefore starts only
 * once the views exist. IntentBuilder_ builds an Intent for this class from a Context or from
 * either fragment type, and starts it.
 */
package com.telvodor.taxiexplorer.domains.upgrade;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UpgradeActivity_
        extends UpgradeActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registration in init_ target this instance's notifier. It is
        // undone once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_upgrade);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller assigns the result to.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before super.onCreate, so it is already set while the parent's onCreate runs.
        // Injection also runs first, well ahead of view binding.
        application = MainApplication_.getInstance();
        initInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload forwards to the platform and then notifies. Any way of setting content
        // therefore rebinds the views and runs initViews again, which creates a new
        // BillingManager.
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

    public static UpgradeActivity_.IntentBuilder_ intent(Context context) {
        return new UpgradeActivity_.IntentBuilder_(context);
    }

    public static UpgradeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new UpgradeActivity_.IntentBuilder_(fragment);
    }

    public static UpgradeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new UpgradeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null when the layout has no view with that id.
        llRoot = ((ScrollView) hasViews.internalFindViewById(R.id.activity_about_ll_root));
        btnPurchase = ((Button) hasViews.internalFindViewById(R.id.activity_upgrade_btn_purchase));
        btnDeletePurchase = ((Button) hasViews.internalFindViewById(R.id.activity_upgrade_btn_delete_purchased));
        vLoading = ((ImageView) hasViews.internalFindViewById(R.id.activity_upgrade_v_loading));
        tvMsg = ((TextView) hasViews.internalFindViewById(R.id.activity_upgrade_tv_msg));
        // Click handlers are attached only to buttons that were found, so a missing button is
        // skipped instead of throwing.
        if (btnDeletePurchase != null) {
            btnDeletePurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnDeletePurchaseClicked(view);
                }
            });
        }
        if (btnPurchase != null) {
            btnPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnPurchaseClicked(view);
                }
            });
        }
        // Runs last, after every field and click handler is in place, because initViews uses the
        // views and starts billing.
        initViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<UpgradeActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, UpgradeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UpgradeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), UpgradeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses who starts the activity in this order: support fragment, framework fragment,
            // Activity context, then any other context. That last case uses plain startActivity,
            // where requestCode has no effect.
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
