/*
 * Subclass that does the wiring that BookingFragment's annotations ask for: it reads the fragment
 * arguments, finds the views and calls initViews. onCreate installs this fragment's notifier while
 * init_ registers the listener and reads the arguments, then restores the previous notifier.
 * onCreateView inflates fragment_booking when the parent returns no view, and onViewCreated fires
 * the notifier, which runs onViewChanged to bind views and build the list. onDestroyView drops
 * every view reference, and FragmentBuilder_ packs the arguments into a Bundle under the same
 * keys.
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

public final class BookingFragment_ extends BookingFragment implements HasViews, OnViewChangedListener {
    /**
     * These keys must match between the builder and injectFragmentArguments_.
     */
    public static final String TAXI_SERVICE_ARG = "taxiService";
    public static final String TRIP_ARG = "trip";
    /**
     * Null before onCreateView and after onDestroyView; internalFindViewById returns null in those
     * periods.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ attach to it; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and the application field are set before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_booking, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Views are dropped with the content view and found again by the next onViewChanged.
        headerListView = null;
        tvEmpty = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Assigns the inherited application field, then calls initInject.
        application = MainApplication_.getInstance();
        initInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base call and triggers onViewChanged on this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BookingFragment_.FragmentBuilder_ builder() {
        return new BookingFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        headerListView = (PinnedSectionListView) hasViews.internalFindViewById(R.id.fragment_booking_detail_lv_services);
        tvEmpty = (TextView) hasViews.internalFindViewById(R.id.fragment_booking_detail_tv_empty);
        // initViews runs each time the views are created, so the list is rebuilt after the view is
        // recreated.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing keys leave the fields as they were, which is null on a new instance.
        if (args != null) {
            if (args.containsKey(TAXI_SERVICE_ARG)) {
                taxiService = (TaxiService) args.getSerializable(TAXI_SERVICE_ARG);
            }
            if (args.containsKey(TRIP_ARG)) {
                trip = (Trip) args.getSerializable(TRIP_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<BookingFragment_.FragmentBuilder_, BookingFragment> {
        @Override
        public BookingFragment build() {
            // For example, builder().taxiService(s).trip(t).build() returns a new instance
            // carrying both arguments.
            BookingFragment_ fragment_ = new BookingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public BookingFragment_.FragmentBuilder_ taxiService(TaxiService taxiService) {
            // putSerializable requires TaxiService, and Trip below, to be Serializable.
            args.putSerializable(TAXI_SERVICE_ARG, taxiService);
            return this;
        }

        public BookingFragment_.FragmentBuilder_ trip(Trip trip) {
            args.putSerializable(TRIP_ARG, trip);
            return this;
        }
    }
}
