package com.telvodor.taxiexplorer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvodor.taxiexplorer.utils.ViewUtils;

/**
 * Banner space at the bottom of a screen. No ad network is attached; it is a placeholder sized
 * for the user's plan.
 */
public class AdsView extends LinearLayout {

    public static final float BANNER_HEIGHT_DP = 50.0f;

    public AdsView(Context context) {
        super(context);
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A free user gets a visible banner BANNER_HEIGHT_DP high; a premium one gets none (GONE,
     * height 0).
     */
    public void updateSizeForUpgradeBanner(boolean isPremium) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int height = isPremium ? 0 : ViewUtils.dpToPx(BANNER_HEIGHT_DP);
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
        setVisibility(isPremium ? View.GONE : View.VISIBLE);
    }
}
