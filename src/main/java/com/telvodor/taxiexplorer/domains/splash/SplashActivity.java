/*
 * Shows a full-screen splash layout and, three seconds after its views are bound, starts the
 * cities screen and finishes itself. Because it finishes, Back from the cities screen does not
 * come back here.
 */
package com.telvodor.taxiexplorer.domains.splash;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.domains.cities.CitiesActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;

@Fullscreen
@EActivity(R.layout.activity_splash)
public class SplashActivity extends AppCompatActivity {
    @ViewById(R.id.activity_splash_ll_content) protected LinearLayout llContent;
    /**
     * Built while the activity object is created on the main thread, so the delayed task also runs
     * on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    @AfterViews
    protected void initViews() {
        uiHandler.postDelayed(() -> {
            CitiesActivity_.intent(this).start();
            finish();
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed before the delay, as by Back, does not open the cities screen.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
