/*
 * The concrete subclass of CitiesActivity that is actually launched. In onCreate it reads the
 * isReSelectedCity extra and runs injection, then setContentView binds the five views, wires the
 * click, item-click and text-change listeners, and calls initViews. It wraps
 * showPermissionInitialize with a flag: the first call goes through the permission dispatcher, and
 * the dispatcher's call back into it runs the real location logic. IntentBuilder_ starts the
 * screen from a context or a fragment and sets the extra.
 */
package com.telvodor.taxiexplorer.domains.cities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvodor.taxiexplorer.MainApplication;
import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.City;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CitiesActivity_
    extends CitiesActivity
    implements HasViews, OnViewChangedListener
{

    public static final String IS_RE_SELECTED_CITY_EXTRA = "isReSelectedCity";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * True while a showPermissionInitialize call is waiting for the dispatcher to call back; it
     * decides which path the next call takes.
     */
    private boolean permissionDispatcherCalled_ ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is installed while init_ runs, so the listener registration
        // lands on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate and after init_, so the extras and dataManager are ready when
        // onViewChanged calls initViews.
        setContentView(R.layout.activity_cities);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller expects.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application instance comes from MainApplication_'s static accessor instead of
        // getApplication().
        application = ((MainApplication) MainApplication_.getInstance());
        // Extras are read before injection and view binding, so isReSelectedCity is already set
        // when initViews checks it.
        injectExtras_();
        initInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so each call rebinds the views, adds the
        // listeners again and reruns initViews.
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

    public static CitiesActivity_.IntentBuilder_ intent(Context context) {
        return new CitiesActivity_.IntentBuilder_(context);
    }

    public static CitiesActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CitiesActivity_.IntentBuilder_(fragment);
    }

    public static CitiesActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CitiesActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null, and the matching listener below is
        // skipped.
        llRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_cities_ll_parent));
        ivDeleteSearch = ((ImageView) hasViews.internalFindViewById(R.id.activity_cities_iv_delete_search));
        etSearch = ((EditText) hasViews.internalFindViewById(R.id.activity_cities_et_search));
        tvAvailable = ((TextView) hasViews.internalFindViewById(R.id.activity_cities_tv_available));
        lvCities = ((ListView) hasViews.internalFindViewById(R.id.activity_cities_lv_cities));
        if (ivDeleteSearch!= null) {
            ivDeleteSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CitiesActivity_.this.clickOnDeleteSearch(view);
                }
            });
        }
        if (lvCities!= null) {
            AdapterView.OnItemClickListener lvCitiesOnItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Takes the item from whichever adapter is currently set, so it follows each
                    // reload's new QuickAdapter.
                    CitiesActivity_.this.itemClickOnLvCities(((City) parent.getAdapter().getItem(position)));
                }
            }
            ;
            lvCities.setOnItemClickListener(lvCitiesOnItemClickListener);
        }
        // The search box is looked up again as a TextView so it can be passed to the
        // after-text-change handler.
        final TextView etSearchView = ((TextView) hasViews.internalFindViewById(R.id.activity_cities_et_search));
        if (etSearchView!= null) {
            TextWatcher etSearchTextWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    CitiesActivity_.this.afterTextChangedOnEtSearch(s, etSearchView);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            }
            ;
            etSearchView.addTextChangedListener(etSearchTextWatcher);
        }
        // Called last, so views and listeners are in place before the screen's setup logic runs.
        initViews();
    }

    private void injectExtras_() {
        // With no extras or no key, isReSelectedCity keeps its current value, which is false on a
        // fresh instance.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(IS_RE_SELECTED_CITY_EXTRA)) {
                isReSelectedCity = extras_.getBoolean(IS_RE_SELECTED_CITY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extra whenever the intent is replaced.
        injectExtras_();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted result calls back into showPermissionInitialize while the flag is still true,
        // which runs the real body.
        CitiesActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        // Reset after any result, including a denial, so the next call goes through the dispatcher
        // again.
        permissionDispatcherCalled_ = false;
    }

    @Override
    protected void showPermissionInitialize() {
        // First call: the flag is false, so it is set to true and the dispatcher checks
        // permissions. When the dispatcher calls back, the flag is true, so it is cleared and the
        // parent method runs.
        if (!permissionDispatcherCalled_) {
            permissionDispatcherCalled_ = true;
            CitiesActivityPermissionsDispatcher.showPermissionInitializeWithPermissionCheck(this);
        } else {
            permissionDispatcherCalled_ = false;
            super.showPermissionInitialize();
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CitiesActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, CitiesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CitiesActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CitiesActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Tries a support fragment first, then a platform fragment, then an Activity context; any
         * other context starts the screen without a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

        public CitiesActivity_.IntentBuilder_ isReSelectedCity(boolean isReSelectedCity) {
            // Stored under the same key that injectExtras_ reads.
            return super.extra(IS_RE_SELECTED_CITY_EXTRA, isReSelectedCity);
        }

    }

}
