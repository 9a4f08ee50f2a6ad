/*
 * Supplies rows for a list of anti-theft options, pairing each option label with an icon picked by
 * its position. getView reuses a row's OptionViewHolder when the recycled view carries one.
 * Otherwise it inflates list_item_simple and attaches a new holder. It then sets the text and a
 * left compound drawable. Below Android O the icon comes from optionIcons, and from O on from the
 * four-entry optionIconsCompact, so option i takes entry i of whichever array applies.
 */
package com.melnozo.mymobilesecurity.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftOptionsAdapter extends BaseAdapter {

    /**
     * icons for options
     */
    public final int[] optionIcons = {
            R.drawable.anti_theft_ic_sim_change,
            R.drawable.anti_theft_ic_locate,
            R.drawable.anti_theft_ic_alarm,
            R.drawable.anti_theft_ic_lock,
            R.drawable.anti_theft_ic_delete
    };
    /**
     * Same order as optionIcons with the lock icon left out, so from the fourth entry on each icon
     * sits one index earlier than in the five-entry array.
     */
    public final int[] optionIconsCompact = {
            R.drawable.anti_theft_ic_sim_change,
            R.drawable.anti_theft_ic_locate,
            R.drawable.anti_theft_ic_alarm,
            R.drawable.anti_theft_ic_delete
    };

    public final Context context;

    public final String[] options;

    public AntiTheftOptionsAdapter(Context c, String[] options) {
        this.context = c;
        this.options = options;
    }

    public int getCount() {
        return options.length;
    }

    public Object getItem(int position) {
        return options[position];
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;
        // A recycled view is only reused when its tag is an OptionViewHolder; any other view is
        // replaced by a freshly inflated row.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof OptionViewHolder) {
            holder = (OptionViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_item_simple, parent, false);
            holder = new OptionViewHolder();
            holder.label = convertView.findViewById(R.id.list_item_anti_theft_option);
            convertView.setTag(holder);
        }

        holder.label.setText(options[position]);

        // Position indexes the chosen icon array directly, so the options array must stay in the
        // same order as the array picked here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            holder.label.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(optionIcons[position]), null, null, null);
        } else {
            holder.label.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(optionIconsCompact[position]), null, null, null);
        }

        return convertView;
    }

    public class OptionViewHolder {
        public TextView label;
    }

}
