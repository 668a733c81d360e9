/*
 * A bottom-sheet menu of seven text entries that opens fully expanded and hides the fake-trip
 * entry. Each entry's click handler forwards to the matching OnActionListener method, passing this
 * dialog, and does nothing while no listener is set. Views and click wiring come from
 * BottomSheetMenuDialog_, which calls initViews once the views are bound.
 */
package com.telvodor.taxiexplorer.domains.main;

import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.layout_main_menu)
public class BottomSheetMenuDialog extends BottomSheetDialogFragment {

    @ViewById(R.id.layout_main_menu_tv_select_city)
    protected TextView tvSelectCity;

    @ViewById(R.id.layout_main_menu_tv_fake_trip)
    protected TextView tvFakeTrip;

    @ViewById(R.id.layout_main_menu_tv_get_premium_feature)
    protected TextView tvGetPremiumFeature;

    @ViewById(R.id.layout_main_menu_tv_write_a_review)
    protected TextView tvWriteAReview;

    @ViewById(R.id.layout_main_menu_tv_send_feedback)
    protected TextView tvSendFeedback;

    @ViewById(R.id.layout_main_menu_tv_about)
    protected TextView tvAbout;

    @ViewById(R.id.layout_main_menu_tv_cancel)
    protected TextView tvCancel;

    /**
     * Null until setOnActionListener is called; clicks before then are silently dropped.
     */
    private OnActionListener onActionListener;

    /**
     * Called from BottomSheetMenuDialog_.onViewChanged after the seven TextViews are bound and
     * their click listeners attached.
     */
    @AfterViews
    protected void initViews() {
        // Open the sheet fully expanded once it has been laid out
        getView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The layout listener is never removed, so this block runs again on every global
            // layout pass and keeps forcing the expanded state.
            BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            // design_bottom_sheet is the container that BottomSheetDialog wraps the fragment's
            // content in, and it is what BottomSheetBehavior is attached to.
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            // A peek height of 0 means the collapsed state shows none of the sheet, so the only
            // visible position is fully expanded.
            behavior.setPeekHeight(0);
        });

        // With the entry GONE it cannot be tapped, so btnFakeTripClicked is unreachable from the
        // UI while this line stays.
        tvFakeTrip.setVisibility(View.GONE);
    }

    /**
     * Every handler below follows the same pattern: a null check on the listener, then one
     * callback receiving this dialog.
     */
    @Click(R.id.layout_main_menu_tv_select_city)
    protected void btnSelectCityClicked(View view) {
        if (onActionListener != null) {
            onActionListener.onSelectCityClickListener(this);
        }
    }

    @Click(R.id.layout_main_menu_tv_fake_trip)
    protected void btnFakeTripClicked(View view) {
        if (onActionListener != null) {
            onActionListener.onFakeTripClickListener(this);
        }
    }

    @Click(R.id.layout_main_menu_tv_get_premium_feature)
    protected void btnGetPremiumFeatureClicked(View view) {
        if (onActionListener != null) {
            onActionListener.onGetPremiumFeatureClickListener(this);
        }
    }

    @Click(R.id.layout_main_menu_tv_write_a_review)
    protected void tvWriteAReviewClicked(View view) {
        if (onActionListener != null) {
            onActionListener.onWriteAReviewClickListener(this);
        }
    }

    @Click(R.id.layout_main_menu_tv_send_feedback)
    protected void btnSendFeedbackClicked(View view) {
        if (onActionListener != null) {
            onActionListener.onSendFeedbackClickListener(this);
        }
    }

    @Click(R.id.layout_main_menu_tv_about)
    protected void btnAboutClicked(View view) {
        if (onActionListener != null) {
            onActionListener.onAboutClickListener(this);
        }
    }

    @Click(R.id.layout_main_menu_tv_cancel)
    protected void btnCancelClicked(View view) {
        if (onActionListener != null) {
            onActionListener.onCancelClickListener(this);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns all entries into no-ops.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Each callback receives the dialog that raised it, so a single listener can serve several
     * menus.
     */
    public interface OnActionListener {
        void onSelectCityClickListener(BottomSheetMenuDialog dialog);

        void onFakeTripClickListener(BottomSheetMenuDialog dialog);

        void onGetPremiumFeatureClickListener(BottomSheetMenuDialog dialog);

        void onWriteAReviewClickListener(BottomSheetMenuDialog dialog);

        void onSendFeedbackClickListener(BottomSheetMenuDialog dialog);

        void onAboutClickListener(BottomSheetMenuDialog dialog);

        void onCancelClickListener(BottomSheetMenuDialog dialog);
    }
}
