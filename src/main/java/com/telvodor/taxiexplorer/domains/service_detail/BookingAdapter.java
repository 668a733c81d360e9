/*
 * Fills a pinned-section list with ActionEntry rows, choosing one of three row layouts from each
 * entry's type and filling it through a ViewHolder kept in the row's tag. The view type is the
 * ordinal of the entry's type, and getViewTypeCount equals the number of types, so a recycled row
 * always comes back with the layout it was built with. A tap on a row's action button goes to the
 * single OnActionListener set with setOnActionListener. The adapter reads rows straight from the
 * list it was handed in the constructor.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.ActionEntry;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

/**
 * No row type is ever pinned, because isItemViewTypePinned returns false for every type.
 */
public class BookingAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Read by position for every row; the constructor keeps the caller's reference, and a null
     * list would fail in getCount.
     */
    private ArrayList<ActionEntry> entries;
    /**
     * May stay null, in which case button taps do nothing.
     */
    private OnActionListener onActionListener;

    public BookingAdapter(Context context, ArrayList<ActionEntry> entries) {
        this.context = context;
        // Fetched once and reused to inflate every new row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.entries = entries;
    }

    @Override
    public int getItemViewType(int position) {
        ActionEntry.ActionEntryType type = this.getItem(position).type;
        if (type == ActionEntry.ActionEntryType.taeSection) {
            type = ActionEntry.ActionEntryType.taeSection;
        }
        // The ordinal lies in 0 to values().length - 1, which keeps it below getViewTypeCount; for
        // example, the third constant gives type 2.
        return type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ActionEntry.ActionEntryType.values().length;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public ActionEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids change when entries move.
        return position;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so the click lambda below captures this row's entry.
        final ActionEntry actionEntry = getItem(position);
        View rowView = null;
        ViewHolder holder = null;
        int viewType = getItemViewType(position);

        // A new row inflates the layout for its type and finds its children once; views that a
        // layout lacks stay null in the holder, and the null checks below use that to skip them.
        if (convertView == null) {
            holder = new ViewHolder();
            if (viewType == ActionEntry.ActionEntryType.taeSection.ordinal()) {
                rowView = inflater.inflate(R.layout.layout_item_booking_header, parent, false);
                holder.tvTitle = (TextView) rowView.findViewById(R.id.layout_item_booking_header_tv_title);
            } else if (viewType == ActionEntry.ActionEntryType.taePromo.ordinal()) {
                rowView = inflater.inflate(R.layout.layout_item_booking_item_description, parent, false);
                holder.tvTitle = (TextView) rowView.findViewById(R.id.layout_item_booking_item_tv_title);
                holder.vIndicator = rowView.findViewById(R.id.layout_item_booking_item_v_indicator);
            } else {
                rowView = inflater.inflate(R.layout.layout_item_booking_item, parent, false);
                holder.tvTitle = (TextView) rowView.findViewById(R.id.layout_item_booking_item_tv_title);
                holder.tvSubTitle = (TextView) rowView.findViewById(R.id.layout_item_booking_item_tv_subtitle);
                holder.tvIcon = (TextView) rowView.findViewById(R.id.layout_item_booking_item_tv_icon);
                holder.btnAction = (Button) rowView.findViewById(R.id.layout_item_booking_item_btn_action);
                holder.vIndicator = rowView.findViewById(R.id.layout_item_booking_item_v_indicator);
            }
            rowView.setTag(holder);
        } else {
            // A recycled view has the same view type as this position, so its tagged holder
            // matches the layout.
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Every layout sets tvTitle, so this needs no null check.
        holder.tvTitle.setText(actionEntry.title);

        // sub-title
        if (holder.tvSubTitle != null) {
            holder.tvSubTitle.setText(actionEntry.details);
        }

        // action icon
        if (holder.tvIcon != null) {
            String iconText = iconTextForActionType(actionEntry.type);
            holder.tvIcon.setText(iconText);
        }

        // action button
        if (holder.btnAction != null) {
            // taeAff rows show the entry's own button text; all other types take their text from
            // string resources.
            String buttonText = actionEntry.type == ActionEntry.ActionEntryType.taeAff
                    ? actionEntry.button : buttonTextForActionType(actionEntry.type);
            holder.btnAction.setText(buttonText);
            // The listener is replaced on each bind, so a recycled button reports its current
            // entry; the listener field is read at click time, so one set later still applies.
            holder.btnAction.setOnClickListener(v -> {
                if (onActionListener != null) {
                    onActionListener.onButtonClicked(actionEntry);
                }
            });
        }

        // separator indicator
        if (holder.vIndicator != null) {
            // The separator is hidden when the row is last or the next row is a section header;
            // with 5 rows, position 4 gives nextIndex 5 >= 5, so the separator is GONE.
            int nextIndex = position + 1;
            if (((nextIndex < getCount() && getItem(nextIndex).type == ActionEntry.ActionEntryType.taeSection) ||
                    (nextIndex >= getCount()))) {
                holder.vIndicator.setVisibility(View.GONE);
            } else {
                holder.vIndicator.setVisibility(View.VISIBLE);
            }
        }

        return rowView;
    }

    /**
     * Types without a case return an empty string; the four ride types share one symbol.
     */
    private String iconTextForActionType(ActionEntry.ActionEntryType actionEntryType) {
        String iconText = "";
        switch (actionEntryType) {
            case taeUnknown:
                iconText = "\u2612"; // close icon
                break;
            case taeWeb:
                iconText = "\u270e"; // edit icon
                break;
            case taeDial:
                iconText = "\u2706"; // dial phone icon
                break;
            case taeUber:
            case taeLyft:
            case taeCabify:
            case taeOla:
                iconText = "\u272a";
                break;
            case taeAff:
                iconText = "\u2740";
                break;
            default:
                break;
        }
        return iconText;
    }

    private String buttonTextForActionType(ActionEntry.ActionEntryType actionEntryType) {
        // taeUnknown and the other unlisted types get empty button text; taeAff rows show the
        // entry's own button text instead.
        String buttonText = "";
        switch (actionEntryType) {
            case taeWeb:
                buttonText = context.getString(R.string.text_open);
                break;
            case taeDial:
                buttonText = context.getString(R.string.text_dial);
                break;
            case taeOla:
            case taeUber:
            case taeLyft:
            case taeCabify:
                // The four ride types share the same launch text.
                buttonText = context.getString(R.string.text_launch);
            default:
                break;
        }
        return buttonText;
    }

    /**
     * Passing null stops taps from being forwarded.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /*
	 * View Holder
	 * */
    class ViewHolder {
        /**
         * Each field is null when the row's layout has no such view, and getView checks for that
         * before use.
         */
        TextView tvTitle;
        TextView tvIcon;
        TextView tvSubTitle;
        Button btnAction;
        View vIndicator;
    }

    /**
     * Receives the entry whose button was tapped.
     */
    public interface OnActionListener {
        void onButtonClicked(ActionEntry actionEntry);
    }
}
