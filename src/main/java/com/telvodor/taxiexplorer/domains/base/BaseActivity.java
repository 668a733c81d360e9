package com.telvodor.taxiexplorer.domains.base;

import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.telvodor.taxiexplorer.MainApplication;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.infrastructures.components.ActivityComponent;
import com.telvodor.taxiexplorer.infrastructures.components.DaggerActivityComponent;
import com.telvodor.taxiexplorer.infrastructures.modules.ActivityModule;
import com.telvodor.taxiexplorer.utils.KeyboardUtils;
import com.telvodor.taxiexplorer.utils.NetworkUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;

/**
 * Base for the screens with a toolbar. Subclasses supply afterInject, which runs once injection
 * is done, and initViews, which runs once views are bound.
 */
@EActivity
public abstract class BaseActivity extends AppCompatActivity {

    @App
    protected MainApplication application;

    public final Handler uiHandler = new Handler();

    private KProgressHUD progressDialog;

    private Toolbar toolbar;

    protected ActivityComponent activityComponent;

    @AfterInject
    protected void initInject() {
        activityComponent = DaggerActivityComponent.builder()
                .activityModule(new ActivityModule(this))
                .applicationComponent(application.getComponent())
                .build();
        // Runs only after activityComponent is assigned, so subclasses can call getComponent()
        // inside afterInject.
        afterInject();
    }

    /**
     * Returns null until initInject has run.
     */
    protected ActivityComponent getComponent() {
        return activityComponent;
    }

    /**
     * The layout's toolbar becomes the support action bar here, before the `_` subclass binds the
     * views and runs initViews, so getSupportActionBar() and setTitle work from initViews on.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * The toolbar set as the support action bar, or null when the layout has none.
     */
    public Toolbar getCustomToolBar() {
        return toolbar;
    }

    /**
     * Show Loading
     *
     * @param msg Message show on Loading
     */
    public void showLoading(final String msg) {
        hideLoading();

        // Fallback label, used when msg is null or empty.
        String viewLoadingMsg = "Please wait";

        if (!TextUtils.isEmpty(msg)) {
            viewLoadingMsg = msg;
        }

        progressDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(viewLoadingMsg)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    /**
     * Hide Loading
     */
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showSnackBar(String msg) {
        Snackbar mSnackBar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
        View view = mSnackBar.getView();
        TextView txtv = view.findViewById(R.id.snackbar_text);
        txtv.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        mSnackBar.show();
    }

    /**
     * Implement handler of views, called once they are bound
     */
    @AfterViews
    protected abstract void initViews();

    /**
     * Implement trigger for handler Object or @Bean
     */
    protected abstract void afterInject();

    /**
     * Handler error flow and show on SnackBar
     *
     * @param msg String error message
     */
    public void onError(final String msg) {
        showSnackBar(msg != null ? msg : "Some error");
    }

    public void onError(@StringRes int resId) {
        onError(getString(resId));
    }

    /**
     * Show message on SnackBar
     *
     * @param msg String message
     */
    public void showMessage(final String msg) {
        showSnackBar(msg != null ? msg : "Some error");
    }

    public void showMessage(@StringRes int resId) {
        showMessage(getString(resId));
    }

    /**
     * Check network connection
     */
    public boolean isNetworkConnected() {
        return NetworkUtils.isNetworkConnected(getApplicationContext());
    }

    /**
     * A touch on any view of the tree other than an EditText hides the soft keyboard. The touch
     * is not consumed.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                KeyboardUtils.hideSoftInput(BaseActivity.this);
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setupUI(viewGroup.getChildAt(i));
            }
        }
    }
}
