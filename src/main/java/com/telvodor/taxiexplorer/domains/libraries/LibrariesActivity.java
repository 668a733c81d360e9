/*
 * Shows a bundled HTML asset in a WebView under a toolbar with a back arrow, keeping the page
 * invisible behind a loading indicator until a 1.5-second delay has passed.
 */
package com.telvodor.taxiexplorer.domains.libraries;

import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.domains.base.BaseActivity;
import com.telvodor.taxiexplorer.utils.AppUtils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_libraries)
public class LibrariesActivity extends BaseActivity {
    @ViewById(R.id.activity_libraries_ll_root)
    protected LinearLayout llRoot;

    @ViewById(R.id.activity_libraries_wv)
    protected WebView wvContent;

    boolean loadingFinished = true;
    boolean redirect = false;

    @Override
    protected void afterInject() {
    }

    /**
     * Runs from LibrariesActivity_.onViewChanged, so llRoot and wvContent are already bound when
     * it starts.
     */
    @Override
    protected void initViews() {
        AppUtils.setTransparentBar(this, 0, Color.BLACK);
        AppUtils.setMarginOrientation(llRoot);

        setTitle(getString(R.string.text_title_libraries));
        getCustomToolBar().setNavigationIcon(R.drawable.ic_back);

        // The WebView stays INVISIBLE during the load rather than GONE, so it keeps its place in
        // the layout while the page renders.
        showLoading("Loading...");
        wvContent.setVisibility(View.INVISIBLE);
        wvContent.loadUrl("file:///android_asset/libraries.html");

        // Keep the page hidden behind the loader for a moment while it renders
        uiHandler.postDelayed(() -> {
            // The delayed task can fire after the user has left, so views are touched only while
            // the activity is not finishing.
            if (!isFinishing()) {
                wvContent.setVisibility(View.VISIBLE);
                hideLoading();
            }
        }, 1500);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation arrow arrives as android.R.id.home and is treated exactly like
        // the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu display.
        getMenuInflater().inflate(R.menu.fake, menu);
        return true;
    }

}
