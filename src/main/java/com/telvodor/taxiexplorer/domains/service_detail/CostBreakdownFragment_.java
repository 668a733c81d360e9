/*
 * Wires CostBreakdownFragment into the fragment lifecycle: it copies the taxi service and trip out
 * of the arguments bundle, inflates the layout, finds the list and empty-text views once the view
 * exists, and then calls initViews. onCreate registers this fragment with its own view-change
 * notifier, so onViewCreated leads to onViewChanged, which binds the views before initViews runs.
 * FragmentBuilder_ puts the two arguments into the bundle under the same keys read back here.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;

import de.halfbit.pinnedsection.PinnedSectionListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CostBreakdownFragment_
        extends CostBreakdownFragment
        implements HasViews, OnViewChangedListener {

    public static final String TAXI_SERVICE_ARG = "taxiService";
    public static final String TRIP_ARG = "trip";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current only while init_ runs, so
        // registerOnViewChangedListener attaches to it; the previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so lookups return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass supplies no view, fragment_cost_breakdown is inflated without
        // attaching it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_cost_breakdown, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass call runs first and stops the refresh timer before the view fields are
        // cleared.
        super.onDestroyView();
        contentView_ = null;
        pinnedSectionListView = null;
        tvEmpty = null;
    }

    /**
     * Arguments are read and injection is done in onCreate, before any view exists, so initViews
     * can rely on trip, taxiService and dataManager being set.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = MainApplication_.getInstance();
        initInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pinnedSectionListView = (PinnedSectionListView) hasViews.internalFindViewById(R.id.fragment_tariff_detail_lv_services);
        tvEmpty = (TextView) hasViews.internalFindViewById(R.id.fragment_tariff_detail_tv_empty);
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves the field unset; a null trip makes initViews show only
        // the empty text.
        if (args_ != null) {
            if (args_.containsKey(TAXI_SERVICE_ARG)) {
                taxiService = (TaxiService) args_.getSerializable(TAXI_SERVICE_ARG);
            }
            if (args_.containsKey(TRIP_ARG)) {
                trip = (Trip) args_.getSerializable(TRIP_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, CostBreakdownFragment> {

        @Override
        public CostBreakdownFragment build() {
            // Builds this subclass rather than the base fragment, so arguments are read and views
            // bound by the code above.
            CostBreakdownFragment_ fragment_ = new CostBreakdownFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ taxiService(TaxiService taxiService) {
            args.putSerializable(TAXI_SERVICE_ARG, taxiService);
            return this;
        }

        public FragmentBuilder_ trip(Trip trip) {
            args.putSerializable(TRIP_ARG, trip);
            return this;
        }
    }
}
