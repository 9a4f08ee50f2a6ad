/*
 * Builds a sectioned list of country codes in which header rows and country rows share one list.
 * sectionHeaderPositions marks the indexes that are headers. Callers append items in display order
 * through addItem and addSectionHeaderItem. A header's index is recorded at the moment it is
 * added, so the marks stay right only while the list grows at its end. getItemViewType turns the
 * marks into type 1 for headers and 0 for country rows, and getView inflates and fills the
 * matching layout.
 */
package com.melnozo.mymobilesecurity.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.model.CountryCode;
import com.melnozo.mymobilesecurity.utils.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CountryCodesAdapter extends BaseAdapter {

    public List<CountryCode> countryCodes = new ArrayList<>();

    /**
     * Sorted set of list indexes; getItemViewType checks it per row to choose the view type.
     */
    public TreeSet<Integer> sectionHeaderPositions = new TreeSet<Integer>();

    public Context context;

    public LayoutInflater inflater;

    public CountryCodesAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final CountryCode item) {
        countryCodes.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final CountryCode item) {
        countryCodes.add(item);
        // The new item is last, so its index is size minus one, e.g. the fifth item added is
        // recorded as 4.
        sectionHeaderPositions.add(countryCodes.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countryCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return countryCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list keep recycled views per type, so a convertView handed to getView
        // already has the layout that matches its position's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeaderPositions.contains(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ListItemViewTag holder;

        // Only fresh views are inflated; a recycled one already carries a ListItemViewTag for the
        // right layout.
        if (convertView == null) {

            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.list_item_country_code, parent, false);
                    final TextView listItem = (TextView) convertView.findViewById(R.id.list_item);
                    holder = new ListItemViewTag(listItem);
                    convertView.setTag(holder);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.list_item_seperator_country_code, parent, false);
                    final TextView separator = (TextView) convertView.findViewById(R.id.textSeparator);
                    // Clears any click listener on the separator row.
                    convertView.setOnClickListener(null);
                    holder = new ListItemViewTag(separator);
                    convertView.setTag(holder);
                    break;
            }
        }
        holder = (ListItemViewTag) convertView.getTag();

        switch (type) {
            case 0:
                // Shows the country name together with its phone code, the code in the secondary
                // text colour.
                Helper.setDescriptiveText(holder.label, countryCodes.get(position).getCountryName(),
                        countryCodes.get(position).getPhoneCode(), context.getResources().getColor(R.color.secondary_text_color));
                break;
            case 1:
                // The header shows the first letter of its item's country name upper-cased, e.g.
                // "albania" becomes "A".
                holder.label.setText(countryCodes.get(position).getCountryName().substring(0, 1).toUpperCase());
                break;
        }

        return convertView;
    }

    public class ListItemViewTag {

        public final TextView label;

        public ListItemViewTag(TextView viewText) {
            this.label = viewText;
        }
    }

}
