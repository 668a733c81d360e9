/*
 * An abstract base fragment that builds a per-activity Dagger component, shows a blocking loading
 * spinner, shows snackbar messages and checks connectivity. Right after injection, initInject
 * combines the host activity and the application's component into activityComponent, and only then
 * calls the subclass's afterInject, so subclasses can inject themselves there. The @AfterViews
 * hook initViews runs later, once the views are bound. Loading and messages use the host activity,
 * so they need the fragment to be attached.
 */
package com.telvodor.taxiexplorer.domains.base;

import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.telvodor.taxiexplorer.MainApplication;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.infrastructures.components.ActivityComponent;
import com.telvodor.taxiexplorer.infrastructures.components.DaggerActivityComponent;
import com.telvodor.taxiexplorer.infrastructures.modules.ActivityModule;
import com.telvodor.taxiexplorer.utils.NetworkUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class BaseFragment extends Fragment {

    @App
    protected MainApplication application;

    /**
     * The no-argument Handler posts to the looper of the thread that constructs the fragment,
     * which is normally the main thread.
     */
    public final Handler uiHandler = new Handler();

    /**
     * Holds only the most recent HUD; showLoading always dismisses the previous one before
     * replacing it.
     */
    private KProgressHUD progressDialog;

    protected ActivityComponent activityComponent;

    @AfterInject
    protected void initInject() {
        // The application field must already be set by @App before this runs, because its
        // component is the parent of the new one.
        activityComponent = DaggerActivityComponent.builder()
                .activityModule(new ActivityModule(getActivity()))
                .applicationComponent(application.getComponent())
                .build();
        // Called after activityComponent is assigned, so a subclass's afterInject can use
        // getComponent().inject(this).
        afterInject();
    }

    protected ActivityComponent getComponent() {
        return activityComponent;
    }

    /**
     * Show Loading
     *
     * @param msg Message show on Loading
     */
    public void showLoading(final String msg) {
        // Hide before
        hideLoading();

        // Fallback label used when msg is null or empty; any non-empty msg replaces it.
        String viewLoadingMsg = "Please wait";

        if (!TextUtils.isEmpty(msg)) {
            viewLoadingMsg = msg;
        }

        // The HUD is not cancellable, so the user cannot dismiss it with Back and hideLoading is
        // the only way to close it.
        progressDialog = KProgressHUD.create(getActivity())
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
        // Safe to call before any showLoading or twice in a row: a null or already hidden HUD is
        // left alone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showSnackBar(String msg) {
        // Anchored to the activity's root content view, so the host activity must exist when this
        // runs.
        Snackbar mSnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
        View view = mSnackBar.getView();
        // snackbar_text is the design library's message view; its text colour is forced to white.
        TextView txtv = view.findViewById(R.id.snackbar_text);
        int txtColor = ContextCompat.getColor(getContext(), android.R.color.white);
        txtv.setTextColor(txtColor);
        mSnackBar.show();
    }

    /**
     * Implement onViewCreated and handler variable Object or @Bean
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
        // A null message shows the generic text instead, but an empty string is passed through and
        // shows an empty snackbar.
        if (msg != null) {
            showSnackBar(msg);
        } else {
            showSnackBar("Some error");
        }
    }

    /**
     * Handler error flow and show on SnackBar
     *
     * @param resId int Resource string
     */
    public void onError(@StringRes int resId) {
        // getString throws Resources.NotFoundException if resId is not a valid string resource.
        onError(getString(resId));
    }

    /**
     * Show message on SnackBar
     *
     * @param msg String message
     */
    public void showMessage(final String msg) {
        // Uses the same "Some error" fallback as onError even though this is a plain message.
        if (msg != null) {
            showSnackBar(msg);
        } else {
            showSnackBar("Some error");
        }
    }

    /**
     * Show message on SnackBar
     *
     * @param resId int Resource string
     */
    public void showMessage(@StringRes int resId) {
        showMessage(getString(resId));
    }

    /**
     * Check network connection
     */
    public boolean isNetworkConnected() {
        // Passes the application context so the check does not hold on to the activity.
        return NetworkUtils.isNetworkConnected(getContext().getApplicationContext());
    }

}
