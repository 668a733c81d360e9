/*
 * Flattens a map from service type to services into one list for a sticky-header list. The map's
 * keys are taken in reversed iteration order, and each group's rows are appended in turn. The last
 * index of each group is recorded so its row can hide the indicator. Rows with the same type
 * string share a header id, so the library puts consecutive rows under one header showing that
 * type. Prices are shown only when a trip was given, formatted for the city selected when the
 * adapter was built.
 */
package com.telvodor.taxiexplorer.domains.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.CityManager;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.utils.FormatterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ServicesAdapter extends BaseAdapter implements StickyListHeadersAdapter  {

    private LayoutInflater inflater;
    private HashMap<String, List<TaxiService>> data;
    private List<TaxiService> taxiServices;
    private List<String> serviceTypes;
    private City city;
    private Trip trip;
    private boolean availableCity;
    // Positions of the last item in each service type group
    private List<Integer> selection;

    /**
     * The data map must be non-null, and each key must map to a non-null list, since addAll throws
     * on null. Example: reversed keys [B, A] with 2 and 3 services give 5 rows and selection [1,
     * 4].
     */
    public ServicesAdapter(Context context, HashMap<String, List<TaxiService>> data, Trip trip) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.trip = trip;
        taxiServices = new ArrayList<>();
        serviceTypes = new ArrayList<>(this.data.keySet());
        selection = new ArrayList<>();
        // HashMap iteration order is unspecified, so the group order is whatever that order
        // reversed gives.
        Collections.reverse(serviceTypes);
        for(int i = 0; i < serviceTypes.size(); i++){
            taxiServices.addAll(data.get(serviceTypes.get(i)));
            // An empty group records the previous group's end again, or -1 when it comes first.
            selection.add(taxiServices.size() - 1);
        }
        // The city is read once per adapter; updateUI builds a new adapter on every tick, so a
        // changed city shows on the next tick.
        this.city = CityManager.getInstance().getSelectedCity();
    }

    @Override
    public long getHeaderId(int position) {
        TaxiService taxiService = taxiServices.get(position);
        return taxiService.getType().hashCode();
    }

    @Override
    public int getCount() {
        return taxiServices.size();
    }

    @Override
    public TaxiService getItem(int position) {
        return taxiServices.get(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.layout_item_service_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.layout_item_service_header_tv_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String headerText = taxiServices.get(position).getType();
        holder.text.setText(headerText);

        return convertView;
    }

    /**
     * Linear scan over the group ends; the Integer is unboxed, so the comparison is by value.
     */
    private boolean isEndSelection(int position){
        for(Integer item : selection)
            if(item == position) return true;
        return false;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_item_service_item, parent, false);
            holder.tvName = (TextView) convertView.findViewById(R.id.layout_item_service_item_tv_title);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.layout_item_service_item_tv_price);
            holder.vIndicator = convertView.findViewById(R.id.layout_item_service_item_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(getItem(position).getName());
        // The indicator is visible on every row except the last of its group.
        holder.vIndicator.setVisibility(isEndSelection(position) ? View.GONE : View.VISIBLE);
        if (trip != null)
            holder.tvPrice.setText(FormatterUtils.formatPrice(getItem(position).getPrice(), city));

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; ids are not stable across the adapter swaps done by
        // updateUI.
        return position;
    }

    /**
     * Caches the row's looked-up views in its tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvPrice;
        View vIndicator;
    }

    class HeaderViewHolder {
        TextView text;
    }
}
