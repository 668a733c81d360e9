/*
 * Backs a pinned-section list of tariff entries, choosing one of four row layouts by entry type
 * and filling in the title, the price and a trailing indicator. The view type of each row is the
 * ordinal of its entry type, and getView maps it back to pick the layout. It caches the row's
 * views in a ViewHolder kept as the view's tag. Prices come from the entry's string value when
 * present, otherwise from the numeric value formatted for the currently selected city. The
 * indicator is hidden on the last row and on rows followed by a section.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.CityManager;
import com.telvodor.taxiexplorer.core.TariffEntry;
import com.telvodor.taxiexplorer.utils.FormatterUtils;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

public class TariffDetailAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private LayoutInflater inflater;
    private Context context;

    private ArrayList<TariffEntry> entries;

    /**
     * Fields the chosen layout lacks stay null; getView checks tvPrice and vIndicator before use,
     * while every layout sets tvTitle.
     */
    class ViewHolder {

        // item
        public TextView tvTitle;
        public TextView tvDescription;
        public TextView tvPrice;
        public View vIndicator;
    }

    public TariffDetailAdapter(Context context, ArrayList<TariffEntry> entries) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // The list is kept, not copied, so the removal below also changes the caller's list.
        this.entries = entries;

        // Only the first entry is examined; a null or empty list skips the check.
        if (this.entries != null && this.entries.size() > 0) {

            // A leading section entry without a name is dropped
            if (this.entries.get(0).getType() == TariffEntry.TariffEntryType.jteSection && TextUtils.isEmpty(this.entries.get(0).getDisplayName())) {
                this.entries.remove(0);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        TariffEntry.TariffEntryType type = getItem(position).getType();

        if (type == TariffEntry.TariffEntryType.jteSection) {

        } else {
            type = getItem(position).getType();
        }

        // Ordinals run from 0 to one less than the enum size, which matches getViewTypeCount, as
        // the list requires.
        return type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return TariffEntry.TariffEntryType.values().length;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public TariffEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {

        // No view type is pinned, so section headers scroll like ordinary rows.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TariffEntry currentEntry = getItem(position);
        final int currentType = getItemViewType(position);

        ViewHolder holder;

        // A recycled view comes from a row of the same view type, so its holder has the fields
        // this type needs.
        if (convertView == null ) {

            holder = new ViewHolder();

            // fromInteger converts the ordinal back to a type to choose the layout.
            switch (TariffEntry.TariffEntryType.fromInteger(currentType)) {
                case jteSection:
                {
                    convertView = inflater.inflate(R.layout.layout_item_tariff_header, parent, false);

                    holder.tvTitle = (TextView) convertView.findViewById(R.id.layout_item_tariff_header_tv_title);

                    break;
                }

                case jteDescription:
                {
                    convertView = inflater.inflate(R.layout.layout_item_tariff_item_description, parent, false);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.layout_item_tariff_item_tv_title);
                    holder.vIndicator = convertView.findViewById(R.id.layout_item_tariff_item_v_indicator);
                    break;
                }
                case jteTariffHours:
                {
                    convertView = inflater.inflate(R.layout.layout_item_tariff_header_hour, parent, false);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.layout_item_tariff_header_tv_title);
                    break;
                }
                // All other entry types use the priced item layout, the only one that sets
                // tvPrice.
                default:
                {
                    convertView = inflater.inflate(R.layout.layout_item_tariff_item, parent, false);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.layout_item_tariff_item_tv_title);
                    holder.tvPrice = (TextView) convertView.findViewById(R.id.layout_item_tariff_item_tv_price);
                    holder.vIndicator = convertView.findViewById(R.id.layout_item_tariff_item_v_indicator);
                    break;
                }
            }

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(currentEntry.getDisplayName());

        if (holder.tvPrice != null) {

            // A string value wins; otherwise the number is formatted using the entry type and the
            // selected city.
            holder.tvPrice.setText(currentEntry.hasStringValue() ? currentEntry.getString() : FormatterUtils.formatValue(currentEntry.getValue(), currentEntry.getType(), CityManager.getInstance().getSelectedCity()));
        }

        if (holder.vIndicator != null) {

            // Example: for Section A, Item1, Item2, Section B, Item3, Item1 shows the indicator,
            // Item2 hides it because a section follows, and Item3 hides it because it is last.
            if ( (position + 1 < getCount() && getItem(position + 1).getType() == TariffEntry.TariffEntryType.jteSection) ||
                 (position + 1 >= getCount() )) {

                holder.vIndicator.setVisibility(View.GONE);
            } else {

                holder.vIndicator.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

}
