/*
 * Shows the tariff entries of one taxi service in a pinned-section list. initViews loads the
 * entries from the data manager, puts a 30 dp blank header at the top and attaches a
 * TariffDetailAdapter. The data manager is injected in afterInject and must be set before
 * initViews runs.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

import android.view.View;
import android.widget.AbsListView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.TariffEntry;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.domains.base.BaseFragment;
import com.telvodor.taxiexplorer.services.DataManager;
import com.telvodor.taxiexplorer.utils.ViewUtils;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

import javax.inject.Inject;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tariff_detail)
public class TariffDetailFragment extends BaseFragment {

    @FragmentArg
    protected TaxiService taxiService;

    @ViewById(R.id.fragment_tariff_detail_lv_services)
    protected PinnedSectionListView pinnedSectionListView;

    @Inject
    protected DataManager dataManager;

    protected TariffDetailAdapter tariffDetailAdapter;

    @Override
    protected void initViews() {

        // The adapter may remove a leading unnamed section from this list.
        ArrayList<TariffEntry> tariffEntries = dataManager.loadTariffViewEntries(taxiService);

        View header = new View(getContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(30));

        header.setLayoutParams(params);

        // Added before setAdapter, because older ListView versions throw when a header is added
        // after an adapter is set.
        pinnedSectionListView.addHeaderView(header);

        tariffDetailAdapter = new TariffDetailAdapter(getContext(), tariffEntries);

        pinnedSectionListView.setAdapter(tariffDetailAdapter);
    }

    @Override
    protected void afterInject() {
        getComponent().inject(this);
    }
}
