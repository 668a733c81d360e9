/*
 * Subclass that wires the menu's views and click listeners. onCreate registers the fragment with
 * its own notifier, and onCreateView keeps the root view, inflating layout_main_menu when super
 * returns none. onViewCreated then notifies, and onViewChanged looks up the seven TextViews,
 * attaches listeners that call the matching handlers and finally runs initViews. onDestroyView
 * drops every view reference, and FragmentBuilder_ creates instances carrying the builder's
 * arguments.
 */
package com.telvodor.taxiexplorer.domains.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BottomSheetMenuDialog_
    extends BottomSheetMenuDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the root view between onCreateView and onDestroyView; while it is null every lookup
     * through internalFindViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same notifier swap as in the activity: registration in init_ binds to this
        // fragment's notifier, and the previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the dialog fragment's base onCreateView returns no view, the layout is inflated
        // here with attachToRoot false, because the fragment system attaches the returned view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.layout_main_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the references after the view is destroyed stops the fragment from holding onto
        // dead views until its next onCreateView.
        super.onDestroyView();
        contentView_ = null;
        tvSelectCity = null;
        tvFakeTrip = null;
        tvGetPremiumFeature = null;
        tvWriteAReview = null;
        tvSendFeedback = null;
        tvAbout = null;
        tvCancel = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Notifying here, after onCreateView has stored contentView_, is what makes the lookups in
        // onViewChanged find the views.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BottomSheetMenuDialog_.FragmentBuilder_ builder() {
        return new BottomSheetMenuDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvSelectCity = ((TextView) hasViews.internalFindViewById(R.id.layout_main_menu_tv_select_city));
        tvFakeTrip = ((TextView) hasViews.internalFindViewById(R.id.layout_main_menu_tv_fake_trip));
        tvGetPremiumFeature = ((TextView) hasViews.internalFindViewById(R.id.layout_main_menu_tv_get_premium_feature));
        tvWriteAReview = ((TextView) hasViews.internalFindViewById(R.id.layout_main_menu_tv_write_a_review));
        tvSendFeedback = ((TextView) hasViews.internalFindViewById(R.id.layout_main_menu_tv_send_feedback));
        tvAbout = ((TextView) hasViews.internalFindViewById(R.id.layout_main_menu_tv_about));
        tvCancel = ((TextView) hasViews.internalFindViewById(R.id.layout_main_menu_tv_cancel));
        // Each listener is attached only when its view was found, so a layout lacking one id skips
        // that entry instead of throwing.
        if (tvSelectCity!= null) {
            tvSelectCity.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BottomSheetMenuDialog_.this.btnSelectCityClicked(view);
                }

            }
            );
        }
        if (tvFakeTrip!= null) {
            tvFakeTrip.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BottomSheetMenuDialog_.this.btnFakeTripClicked(view);
                }

            }
            );
        }
        if (tvGetPremiumFeature!= null) {
            tvGetPremiumFeature.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BottomSheetMenuDialog_.this.btnGetPremiumFeatureClicked(view);
                }

            }
            );
        }
        if (tvWriteAReview!= null) {
            tvWriteAReview.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BottomSheetMenuDialog_.this.tvWriteAReviewClicked(view);
                }

            }
            );
        }
        if (tvSendFeedback!= null) {
            tvSendFeedback.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BottomSheetMenuDialog_.this.btnSendFeedbackClicked(view);
                }

            }
            );
        }
        if (tvAbout!= null) {
            tvAbout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BottomSheetMenuDialog_.this.btnAboutClicked(view);
                }

            }
            );
        }
        if (tvCancel!= null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BottomSheetMenuDialog_.this.btnCancelClicked(view);
                }

            }
            );
        }
        // initViews runs after all fields and listeners are set, since it hides tvFakeTrip and
        // registers on getView().
        initViews();
    }

    /**
     * Created through builder(); any arguments gathered in the builder are handed to the new
     * fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<BottomSheetMenuDialog_.FragmentBuilder_, BottomSheetMenuDialog>
    {


        @Override
        public BottomSheetMenuDialog build() {
            // The subclass is instantiated rather than BottomSheetMenuDialog, because only it
            // performs the view binding and click wiring.
            BottomSheetMenuDialog_ fragment_ = new BottomSheetMenuDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
