/*
 * Binds a list of tariff entries to list rows, choosing a row layout by each entry's type: section
 * headers, descriptions, enum and count pickers built as rows of tappable text buttons, an on/off
 * switch, and a default price row. Each layout keeps its child views in a holder stored as the
 * row's tag, so a recycled row skips the lookups. Taps and switch changes go to a single
 * OnActionListener, with the entry and the chosen value attached to the tapped view's tags.
 * updateData swaps in a new list while keeping the scroll position.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.CityManager;
import com.telvodor.taxiexplorer.core.TariffEntry;
import com.telvodor.taxiexplorer.utils.FormatterUtils;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

import static com.telvodor.taxiexplorer.core.TariffEntry.TariffEntryType.jteSection;

/**
 * Rows are rebuilt on each getView call from the current entries list; the adapter keeps no picker
 * state of its own, and every selection shown comes from the entry's value.
 */
public class CostBreakdownAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Replaced as a whole by updateData; getCount, getItem and the next-row check in getView all
     * read this field, so they see the same data set.
     */
    private ArrayList<TariffEntry> entries;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setOnActionListener is called; each click handler checks for null, so taps before
     * then do nothing.
     */
    private OnActionListener onActionListener;

    public CostBreakdownAdapter(Context context, ArrayList<TariffEntry> entries) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.entries = entries;
    }

    /**
     * Keeps the list visually in place across a refresh: it records the adapter position first on
     * screen and its pixel offset, swaps the data, then scrolls back to that position and offset.
     * Example: if row 7 is first and scrolled 12 px above the top, getTop gives -12 and the list
     * is put back at row 7 with -12.
     */
    public void updateData(final ListView listView, final ArrayList<TariffEntry> aDataLst) {
        final int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // With no child views yet the offset defaults to 0, so the restore just aligns the saved
        // position with the top.
        final int top = (v == null) ? 0 : v.getTop();

        this.entries = aDataLst;
        // The list is told at once, so no layout pass or touch sees the new count unannounced.
        notifyDataSetChanged();

        // The restore runs in a later message, so the restored position applies to the new data
        // set.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // restore previous position
                listView.setSelectionFromTop(index, top);
            }
        });
    }

    /**
     * Each type maps to its own ordinal, so the values 0 to length minus 1 returned by
     * getItemViewType fit the range ListView expects.
     */
    @Override
    public int getViewTypeCount() {
        return TariffEntry.TariffEntryType.values().length;
    }

    /**
     * Returning the ordinal lets ListView hand getView only a convertView built for the same type,
     * which is what makes the holder casts there valid.
     */
    @Override
    public int getItemViewType(int position) {
        TariffEntry.TariffEntryType type = getItem(position).getType();
        if (type == jteSection) {
            return jteSection.ordinal();
        } else {
            return type.ordinal();
        }
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public TariffEntry getItem(int position) {
        return entries.get(position);
    }

    /**
     * The id is just the position, so an id does not follow an entry when updateData moves it to
     * another place in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * No view type is pinned, so section headers scroll away with the list instead of sticking at
     * the top.
     */
    @Override
    public boolean isItemViewTypePinned(int position) {
        return false;
    }

    /**
     * Builds or reuses the row for one entry: when convertView is null it inflates the layout for
     * the type and stores a holder of its child views as the tag, otherwise it takes the holder
     * back from the tag; then it fills the holder from the entry. Every row type except sections
     * also hides its vIndicator on the last row or before a section header.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TariffEntry entry = getItem(position);

        // The type number from getItemViewType is turned back into an entry type to pick the
        // branch; any type without its own case falls to the default price row.
        TariffEntry.TariffEntryType tempType = TariffEntry.TariffEntryType.fromInteger(getItemViewType(position));
        View rowView = null;
        switch (tempType) {
            case jteSection:
                SectionViewHolder sectionHolder = null;
                if (convertView == null) {
                    sectionHolder = new SectionViewHolder();
                    rowView = inflater.inflate(R.layout.layout_item_tariff_header, parent, false);
                    sectionHolder.tvTitle = rowView.findViewById(R.id.layout_item_tariff_header_tv_title);
                    rowView.setTag(sectionHolder);
                } else {
                    sectionHolder = (SectionViewHolder) convertView.getTag();
                    rowView = convertView;
                }
                // A row shows the display name when it has text and falls back to the entry's
                // string otherwise; every row type uses this rule.
                sectionHolder.tvTitle.setText(!TextUtils.isEmpty(entry.getDisplayName()) ? entry.getDisplayName() : entry.getString());
                break;
            case jteDescription:
                DescriptionViewHolder descriptionHolder = null;
                if (convertView == null) {
                    descriptionHolder = new DescriptionViewHolder();
                    rowView = inflater.inflate(R.layout.layout_item_tariff_item_description, parent, false);
                    descriptionHolder.tvTitle = rowView.findViewById(R.id.layout_item_tariff_item_tv_title);
                    descriptionHolder.vIndicator = rowView.findViewById(R.id.layout_item_tariff_item_v_indicator);

                    rowView.setTag(descriptionHolder);
                } else {
                    descriptionHolder = (DescriptionViewHolder) convertView.getTag();
                    rowView = convertView;
                }
                descriptionHolder.tvTitle.setText(!TextUtils.isEmpty(entry.getDisplayName()) ? entry.getDisplayName() : entry.getString());
                // The indicator is hidden on the last row or when the next row is a section.
                // Example with entries Section, Price, Price, Section, Bool: position 1 shows it,
                // position 2 hides it before the section, and position 4 hides it as the last row.
                if ((position + 1 < getCount() && getItem(position + 1).getType() == jteSection) || position + 1 >= getCount()) {
                    descriptionHolder.vIndicator.setVisibility(View.GONE);
                } else {
                    descriptionHolder.vIndicator.setVisibility(View.VISIBLE);
                }
                break;
            case jteUserInputEnum:
                EnumViewHolder enumHolder = null;
                if (convertView == null) {
                    enumHolder = new EnumViewHolder();
                    rowView = inflater.inflate(R.layout.layout_item_tariff_item_enum, parent, false);
                    enumHolder.tvTitle = rowView.findViewById(R.id.layout_item_tariff_item_tv_title);
                    enumHolder.llEnum = rowView.findViewById(R.id.layout_item_tariff_item_ll_enum);
                    enumHolder.vIndicator = rowView.findViewById(R.id.layout_item_tariff_item_v_indicator);
                    rowView.setTag(enumHolder);
                } else {
                    enumHolder = (EnumViewHolder) convertView.getTag();
                    rowView = convertView;
                }
                enumHolder.tvTitle.setText(!TextUtils.isEmpty(entry.getDisplayName()) ? entry.getDisplayName() : entry.getString());
                int enumCount = entry.getEnumCount();

                // A recycled row still holds the previous entry's buttons, so they are cleared
                // first; otherwise buttons would pile up on each rebind.
                enumHolder.llEnum.removeAllViews();
                for (int i = 0; i < enumCount; i++) {
                    TextView tvEnumItem = new TextView(context);
                    tvEnumItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tvEnumItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    tvEnumItem.setText(String.valueOf(entry.getEnumLabel(i)));
                    // The keyed tag carries the option's value and the plain tag set below carries
                    // the entry; the fragment's listener reads both from the tapped view.
                    tvEnumItem.setTag(R.id.tag_1, entry.getEnumValue(i));
                    tvEnumItem.setClickable(true);
                    tvEnumItem.setTextColor(context.getResources().getColorStateList(R.color.text_color_selector));

                    // Picks the rounded background by place: the first button gets the start
                    // shape, the last the end shape, any others the center shape. With one option,
                    // i is both first and last, so the end shape set second wins; with three
                    // options the buttons get start, center and end.
                    if (i <= 0) {
                        tvEnumItem.setBackgroundResource(R.drawable.bg_btn_selector_round_border_start);
                    }
                    if (i >= enumCount - 1) {
                        tvEnumItem.setBackgroundResource(R.drawable.bg_btn_selector_round_border_end);
                    }
                    if (i > 0 && i < enumCount - 1) {
                        tvEnumItem.setBackgroundResource(R.drawable.bg_btn_selector_round_border_center);

                    }

                    tvEnumItem.setGravity(Gravity.CENTER);
                    tvEnumItem.setTag(entry);
                    tvEnumItem.setOnClickListener(v -> {
                        if (onActionListener != null) {
                            onActionListener.onEnumChange((TextView) v);
                        }
                    });

                    // Only an option whose value equals the entry's current value is selected,
                    // which drives the selector colors; if none matches, no button is shown
                    // selected.
                    tvEnumItem.setSelected(entry.getEnumValue(i) == entry.getValue());

                    enumHolder.llEnum.addView(tvEnumItem);
                }
                if ((position + 1 < getCount() && getItem(position + 1).getType() == jteSection) || position + 1 >= getCount()) {
                    enumHolder.vIndicator.setVisibility(View.GONE);
                } else {
                    enumHolder.vIndicator.setVisibility(View.VISIBLE);
                }
                break;
            case jteUserInputBool:
                BoolViewHolder boolHolder = null;
                if (convertView == null) {
                    boolHolder = new BoolViewHolder();
                    rowView = inflater.inflate(R.layout.layout_item_tariff_item_bool, parent, false);
                    boolHolder.tvTitle = rowView.findViewById(R.id.layout_item_tariff_item_tv_title);
                    boolHolder.swBool = rowView.findViewById(R.id.layout_item_tariff_item_sw_on_off);
                    boolHolder.vIndicator = rowView.findViewById(R.id.layout_item_tariff_item_v_indicator);

                    rowView.setTag(boolHolder);
                } else {
                    boolHolder = (BoolViewHolder) convertView.getTag();
                    rowView = convertView;
                }
                boolHolder.tvTitle.setText(!TextUtils.isEmpty(entry.getDisplayName()) ? entry.getDisplayName() : entry.getString());

                // The old listener is removed before setChecked so binding a recycled row does not
                // report a change for the entry that row showed before; it is added back once the
                // new state and tag are in place.
                boolHolder.swBool.setOnCheckedChangeListener(null);
                // Any positive value counts as on; the fragment writes back 1 or 0 when the switch
                // is toggled.
                boolHolder.swBool.setChecked(entry.getValue() > 0);
                boolHolder.swBool.setTag(entry);
                boolHolder.swBool.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (onActionListener != null) {
                        onActionListener.onSwitchChange(buttonView, isChecked);
                    }
                });


                if ((position + 1 < getCount() && getItem(position + 1).getType() == jteSection) || position + 1 >= getCount()) {
                    boolHolder.vIndicator.setVisibility(View.GONE);
                } else {
                    boolHolder.vIndicator.setVisibility(View.VISIBLE);
                }
                break;
            case jteUserInputCount:
                CountViewHolder countHolder = null;
                if (convertView == null) {
                    countHolder = new CountViewHolder();
                    rowView = inflater.inflate(R.layout.layout_item_tariff_item_count, parent, false);
                    countHolder.tvTitle = rowView.findViewById(R.id.layout_item_tariff_item_tv_title);
                    countHolder.llCount = rowView.findViewById(R.id.layout_item_tariff_item_ll_count);
                    countHolder.vIndicator = rowView.findViewById(R.id.layout_item_tariff_item_v_indicator);
                    rowView.setTag(countHolder);
                } else {
                    countHolder = (CountViewHolder) convertView.getTag();
                    rowView = convertView;
                }
                countHolder.tvTitle.setText(!TextUtils.isEmpty(entry.getDisplayName()) ? entry.getDisplayName() : entry.getString());
                int count = entry.getNumCount();

                // Cleared for the same reason as the enum buttons: a recycled row still holds the
                // last entry's number buttons.
                countHolder.llCount.removeAllViews();
                for (int i = 0; i < count; i++) {
                    TextView tvNumberItem = new TextView(context);
                    tvNumberItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tvNumberItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    tvNumberItem.setText(String.valueOf(entry.getNum(i)));
                    // Stores the number itself, which the fragment reads back as an Integer when
                    // the button is tapped.
                    tvNumberItem.setTag(R.id.tag_1, entry.getNum(i));
                    tvNumberItem.setClickable(true);
                    tvNumberItem.setTextColor(context.getResources().getColorStateList(R.color.text_color_selector));

                    if (i <= 0) {
                        tvNumberItem.setBackgroundResource(R.drawable.bg_btn_selector_round_border_start);
                    }
                    if (i >= count - 1) {
                        tvNumberItem.setBackgroundResource(R.drawable.bg_btn_selector_round_border_end);
                    }
                    if (i > 0 && i < count - 1) {
                        tvNumberItem.setBackgroundResource(R.drawable.bg_btn_selector_round_border_center);
                    }

                    tvNumberItem.setGravity(Gravity.CENTER);
                    tvNumberItem.setTag(entry);
                    tvNumberItem.setOnClickListener(v -> {
                        if (onActionListener != null) {
                            onActionListener.onNumChange((TextView) v);
                        }
                    });

                    // The entry's value is cast to int before comparing, so a value of 2.0 selects
                    // the button labelled 2.
                    tvNumberItem.setSelected(entry.getNum(i) == (int) entry.getValue());

                    countHolder.llCount.addView(tvNumberItem);
                }
                if ((position + 1 < getCount() && getItem(position + 1).getType() == jteSection) || position + 1 >= getCount()) {
                    countHolder.vIndicator.setVisibility(View.GONE);
                } else {
                    countHolder.vIndicator.setVisibility(View.VISIBLE);
                }
                break;
            default:
                PriceViewHolder priceHolder = null;
                if (convertView == null) {
                    priceHolder = new PriceViewHolder();
                    rowView = inflater.inflate(R.layout.layout_item_tariff_item, parent, false);
                    priceHolder.tvTitle = rowView.findViewById(R.id.layout_item_tariff_item_tv_title);
                    priceHolder.tvPrice = rowView.findViewById(R.id.layout_item_tariff_item_tv_price);
                    priceHolder.vIndicator = rowView.findViewById(R.id.layout_item_tariff_item_v_indicator);
                    rowView.setTag(priceHolder);
                } else {
                    priceHolder = (PriceViewHolder) convertView.getTag();
                    rowView = convertView;
                }
                priceHolder.tvTitle.setText(!TextUtils.isEmpty(entry.getDisplayName()) ? entry.getDisplayName() : entry.getString());
                // An entry with a string value shows that string; otherwise the numeric value is
                // formatted by FormatterUtils from the entry type and the city currently selected
                // in CityManager.
                priceHolder.tvPrice.setText(entry.hasStringValue() ? entry.getString() : FormatterUtils.formatValue(entry.getValue(), entry.getType(), CityManager.getInstance().getSelectedCity()));
                if ((position + 1 < getCount() && getItem(position + 1).getType() == jteSection) || position + 1 >= getCount()) {
                    priceHolder.vIndicator.setVisibility(View.GONE);
                } else {
                    priceHolder.vIndicator.setVisibility(View.VISIBLE);
                }
                break;
        }

        return rowView;
    }

    /**
     * Replaces any earlier listener; rows already on screen use whichever listener is set when the
     * tap happens, since their handlers read the field then.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Callbacks receive the tapped view rather than the entry: the entry is the view's plain tag,
     * and for number and enum buttons the chosen value is under R.id.tag_1.
     */
    public interface OnActionListener {
        void onSwitchChange(CompoundButton buttonView, boolean isChecked);

        void onNumChange(TextView v);

        void onEnumChange(TextView v);
    }


    /**
     * Each holder caches the child views of one row layout and is stored as the tag of the row it
     * was built for.
     */
    class SectionViewHolder {
        TextView tvTitle;
    }

    class DescriptionViewHolder {
        TextView tvTitle;
        View vIndicator;
    }

    class BoolViewHolder {
        TextView tvTitle;
        SwitchCompat swBool;
        View vIndicator;
    }

    class CountViewHolder {
        TextView tvTitle;
        LinearLayout llCount;
        View vIndicator;
    }

    class EnumViewHolder {
        TextView tvTitle;
        LinearLayout llEnum;
        View vIndicator;
    }

    class PriceViewHolder {
        TextView tvTitle;
        TextView tvPrice;
        View vIndicator;
    }
}
