/*
 * Fragment subclass that reads the service argument, binds the list view and triggers initViews
 * once the fragment's view exists. onCreate registers the fragment with its own view-changed
 * notifier and injects arguments and dependencies. onCreateView keeps the root view, and
 * onViewCreated fires the notifier, whose onViewChanged looks up the list and calls initViews.
 * FragmentBuilder_ packs the service into the arguments bundle under the shared key.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.TaxiService;

import de.halfbit.pinnedsection.PinnedSectionListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TariffDetailFragment_
    extends TariffDetailFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TAXI_SERVICE_ARG = "taxiService";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier around init_ makes the registration inside it target this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView no view exists, so every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the layout when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_tariff_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A later view creation runs onViewChanged and initViews again against the new view.
        contentView_ = null;
        pinnedSectionListView = null;
    }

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

    public static TariffDetailFragment_ .FragmentBuilder_ builder() {
        return new TariffDetailFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pinnedSectionListView = ((PinnedSectionListView) hasViews.internalFindViewById(R.id.fragment_tariff_detail_lv_services));
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments or without the key, taxiService keeps its existing value.
        if (args_!= null) {
            if (args_.containsKey(TAXI_SERVICE_ARG)) {
                taxiService = ((TaxiService) args_.getSerializable(TAXI_SERVICE_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TariffDetailFragment_.FragmentBuilder_, TariffDetailFragment>
    {


        @Override
        public TariffDetailFragment build() {
            TariffDetailFragment_ fragment_ = new TariffDetailFragment_();
            // Call the setters before build so the arguments carry the service.
            fragment_.setArguments(args);
            return fragment_;
        }

        public TariffDetailFragment_ .FragmentBuilder_ taxiService(TaxiService taxiService) {
            args.putSerializable(TAXI_SERVICE_ARG, taxiService);
            return this;
        }

    }

}
