/*
 * Feeds threat log rows to a list. The list comes from AntiVirusController when the adapter is
 * built and again on every notifyDataSetChanged. getView reuses a recycled row through its
 * ThreatLogViewHolder tag or inflates a new one. It then fills the date, the time, the signature
 * message, the infected item and a fixed icon, and stripes rows by position.
 */
package com.melnozo.mymobilesecurity.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.model.ThreatLog;
import com.melnozo.mymobilesecurity.utils.Helper;

import java.util.Date;
import java.util.List;

/**
 * Lists threat logs from the antivirus controller, reusing the operation log row layout with its
 * detail line shown.
 */
public class ThreatLogsAdaptor extends BaseAdapter {

    /**
     * Replaced on each reload rather than edited in place; getCount, getItem and getView all read
     * it.
     */
    public List<ThreatLog> threatLogs;

    /**
     * Used for the string and date formatting in getView and for the reload in
     * notifyDataSetChanged.
     */
    public Context context;

    /**
     * Loaded once here; later changes appear only after notifyDataSetChanged.
     */
    public ThreatLogsAdaptor(Context context) {
        this.context = context;
        threatLogs = AntiVirusController.getInstance(context).getThreatLogs();
    }

    public int getCount() {
        return threatLogs.size();
    }

    public Object getItem(int position) {
        return threatLogs.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ThreatLogViewHolder holder = null;

        // A row is reused only when its tag is a ThreatLogViewHolder; anything else is replaced by
        // a fresh inflation.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ThreatLogViewHolder) {
            holder = (ThreatLogViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.operation_log_list_item, null, false);
            holder = new ThreatLogViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.scanned_date);
            holder.timeView = (TextView) convertView.findViewById(R.id.scan_time);
            holder.container = convertView.findViewById(R.id.operation_log_item_container);
            holder.statusView = (TextView) convertView.findViewById(R.id.status_label);
            holder.icon  = convertView.findViewById(R.id.icon_state_view);
            holder.detailView = convertView.findViewById(R.id.infected_file_detail);
            // Made visible once on inflation; rows built here keep it visible.
            holder.detailView.setVisibility(View.VISIBLE);
        }

        // position runs from 0 to getCount minus 1, because the list asks only for rows it has
        // counted.
        ThreatLog log = threatLogs.get(position);

        // getLogTime is taken as epoch milliseconds for both the date and the time.
        holder.dateView.setText(Helper.getDateAsString(context, new Date(log.getLogTime())));
        holder.timeView.setText(Helper.getTimeScaned(context, log.getLogTime()));

        // The signature fills the argument of the log_virus_found string.
        holder.statusView.setText(context.getString(R.string.log_virus_found, log.getSignature()));
        holder.detailView.setText(log.getInfectedItem());

        holder.icon.setImageResource(R.drawable.log_ic_virus_found);

        // Stripes by position: rows 0, 2 and 4 take the even colour, rows 1, 3 and 5 the odd one.
        // A reused row is always recoloured.
        if (position % 2 == 0) {
            holder.container.setBackgroundResource(R.color.mms_even_item);
        } else {
            holder.container.setBackgroundResource(R.color.mms_odd_item);
        }
        // Set on each call; for a reused row it is the same holder again.
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Holds the row's views, found once at inflation, so reuse skips the lookups.
     */
    public class ThreatLogViewHolder {
        public View container;
        public TextView dateView;
        public TextView timeView;
        public TextView statusView;
        public TextView detailView;
        public ImageView icon;
    }

    /**
     * Reloads the list from the controller before notifying, so callers need only call this after
     * the log changes.
     */
    @Override
    public void notifyDataSetChanged() {
        threatLogs = AntiVirusController.getInstance(context).getThreatLogs();
        super.notifyDataSetChanged();
    }
}
