/*
 * Shows the app name with its version and opens the libraries screen when its link is tapped.
 * Views are bound by the AboutActivity_ subclass, which calls initViews once they exist; the
 * toolbar's back arrow finishes the screen.
 */
package com.telvodor.taxiexplorer.domains.about;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.domains.base.BaseActivity;
import com.telvodor.taxiexplorer.domains.libraries.LibrariesActivity_;
import com.telvodor.taxiexplorer.utils.AppUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * About screen, opened from the main menu: the app version and the way to the libraries page.
 */
@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    /**
     * Root of the layout; initViews passes it to AppUtils.setMarginOrientation.
     */
    @ViewById(R.id.activity_about_ll_root)
    protected ScrollView llRoot;

    @ViewById(R.id.activity_about_tv_version)
    protected TextView tvVersion;

    @ViewById(R.id.activity_about_tv_libraries)
    protected TextView tvLibraries;

    /**
     * Nothing to prepare after injection.
     */
    @Override
    protected void afterInject() {
    }

    @Override
    protected void initViews() {
        AppUtils.setTransparentBar(this, 0, Color.BLACK);
        AppUtils.setMarginOrientation(llRoot);

        setTitle(getString(R.string.text_title_about));
        getCustomToolBar().setNavigationIcon(R.drawable.ic_back);

        // Name and version are joined by one space; if the version lookup fails, the text ends
        // with the name and a space.
        tvVersion.setText(String.format("%s %s", getString(R.string.app_name), getVersionName()));
    }

    /**
     * The manifest's versionName.
     */
    private String getVersionName() {
        try {
            // Looks up this app's own package, with no extra flags.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is checked, so a failed lookup yields an empty version string
            // instead of an exception.
            return "";
        }
    }

    @Click(R.id.activity_about_tv_libraries)
    protected void tvLibrariesClicked(View view) {
        // Starts the underscore subclass so the libraries screen gets its views bound.
        LibrariesActivity_.intent(this).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
