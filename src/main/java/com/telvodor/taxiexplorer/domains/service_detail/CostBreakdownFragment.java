/*
 * Shows the cost breakdown for one taxi service and trip and keeps it current: with a trip present
 * it loads entries from DataManager into a CostBreakdownAdapter and reloads them every second on
 * the UI handler. An edit in the list is written to the tapped entry, reported to DataManager and
 * followed by an immediate reload, so shown prices follow the change. Without a trip only the
 * empty text is shown and no timer starts; the timer stops when the view is destroyed.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.TariffEntry;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.domains.base.BaseFragment;
import com.telvodor.taxiexplorer.services.DataManager;
import com.telvodor.taxiexplorer.utils.AppLogger;
import com.telvodor.taxiexplorer.utils.ViewUtils;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

import javax.inject.Inject;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_cost_breakdown)
public class CostBreakdownFragment extends BaseFragment {


    @FragmentArg
    protected TaxiService taxiService;

    @FragmentArg
    protected Trip trip;

    @ViewById(R.id.fragment_tariff_detail_lv_services)
    protected PinnedSectionListView pinnedSectionListView;

    @ViewById(R.id.fragment_tariff_detail_tv_empty)
    protected TextView tvEmpty;

    protected CostBreakdownAdapter costBreakdownAdapter;

    @Inject
    protected DataManager dataManager;

    @Override
    protected void initViews() {
        // With no trip the list is hidden and nothing else is set up, so the adapter stays null.
        tvEmpty.setVisibility(trip == null ? View.VISIBLE : View.GONE);
        pinnedSectionListView.setVisibility(trip == null ? View.GONE : View.VISIBLE);

        if (trip != null) {
            // A 30 dp blank header adds space above the first row; it is added before setAdapter.
            View headerView = new View(getContext());
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(30)));
            pinnedSectionListView.addHeaderView(headerView);

            // The first updateUI call creates the adapter, so it must come before setAdapter.
            updateUI();
            pinnedSectionListView.setAdapter(costBreakdownAdapter);
            // Starts the one-second refresh; runnableUpdateUI reposts itself each time it runs.
            uiHandler.postDelayed(runnableUpdateUI, 1000);
        }
    }

    /**
     * Reloads the entries for the current service and trip; the first call creates the adapter and
     * later calls pass the new list to updateData so the scroll position is kept. Each call sets a
     * new listener, replacing the previous one.
     */
    private void updateUI() {
        ArrayList<TariffEntry> entries = dataManager.loadCostBreakdownEntries(taxiService, trip);
        if (costBreakdownAdapter == null) {
            costBreakdownAdapter = new CostBreakdownAdapter(getContext(), entries);
        } else {
            costBreakdownAdapter.updateData(pinnedSectionListView, entries);
        }
        costBreakdownAdapter.setOnActionListener(new CostBreakdownAdapter.OnActionListener() {
            @Override
            public void onSwitchChange(CompoundButton buttonView, boolean isChecked) {
                TariffEntry entry = (TariffEntry) buttonView.getTag();
                // The switch tag holds the entry the adapter bound to the row; on maps to 1 and
                // off to 0.
                entry.setValue(isChecked ? 1 : 0);
                dataManager.entryUpdated(taxiService, trip, entry);
                ArrayList<TariffEntry> entries = dataManager.loadCostBreakdownEntries(taxiService, trip);
                costBreakdownAdapter.updateData(pinnedSectionListView, entries);

            }

            @Override
            public void onNumChange(TextView v) {
                TariffEntry entry = (TariffEntry) v.getTag();
                // The keyed tag holds the tapped number as an Integer, while enum buttons hold a
                // Double, matching what the adapter stored.
                entry.setValue((Integer) v.getTag(R.id.tag_1));
                dataManager.entryUpdated(taxiService, trip, entry);
                ArrayList<TariffEntry> entries = dataManager.loadCostBreakdownEntries(taxiService, trip);
                costBreakdownAdapter.updateData(pinnedSectionListView, entries);
            }

            @Override
            public void onEnumChange(TextView v) {
                TariffEntry entry = (TariffEntry) v.getTag();
                entry.setValue((Double) v.getTag(R.id.tag_1));
                dataManager.entryUpdated(taxiService, trip, entry);
                ArrayList<TariffEntry> entries = dataManager.loadCostBreakdownEntries(taxiService, trip);
                costBreakdownAdapter.updateData(pinnedSectionListView, entries);
            }
        });
    }

    /**
     * Reposts itself after each run, so once started it runs every second until onDestroyView
     * removes it.
     */
    private Runnable runnableUpdateUI = new Runnable() {
        @Override
        public void run() {
            updateUI();
            AppLogger.i("CostBreakdownFragment: onTimer");
            uiHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh so updateUI no longer runs against a destroyed view.
        uiHandler.removeCallbacks(runnableUpdateUI);
    }

    @Override
    protected void afterInject() {
        // Fills dataManager from the component before any view setup uses it.
        getComponent().inject(this);
    }
}
