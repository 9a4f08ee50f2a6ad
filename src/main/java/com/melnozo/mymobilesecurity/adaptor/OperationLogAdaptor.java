/*
 * Shows the operation log kept in preferences as a list, newest entry first. The constructor reads
 * all entries from LogPreferencesHelper once and keeps their keys in descending order. Each key is
 * a millisecond timestamp stored as a string, and each value names an operation. getView parses a
 * row's key back into a time for the date and time labels. It also maps the stored operation name
 * to a status text and an icon. Entries logged later show only in a new adapter.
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
import com.melnozo.mymobilesecurity.preferences.LogPreferencesHelper;
import com.melnozo.mymobilesecurity.utils.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OperationLogAdaptor extends BaseAdapter {

    /**
     * log keys, sorted in descending order
     */
    public List<String> logKeys = new ArrayList<>();

    /**
     * Raw map from timestamp key to operation name; its values are read as String.
     */
    public Map logEntries;

    public Context context;

    public OperationLogAdaptor(Context context) {
        this.context = context;
        logEntries = LogPreferencesHelper.getInstance(this.context).getAll();

        if (logEntries != null) {
            // Copies the keys into strings, sorts them ascending, then adds them to logKeys back
            // to front.
            Object[] keys = logEntries.keySet().toArray();
            List<String> logKeys = new ArrayList<>();

            for (int i = 0; i < logEntries.keySet().size(); i++) {
                logKeys.add(keys[i].toString());
            }
            // The sort compares strings, so the order is numeric only while keys have the same
            // number of digits: "999" sorts after "1000".
            Collections.sort(logKeys);
            for (int i = logKeys.size() - 1; i >= 0; i--) {
                this.logKeys.add(logKeys.get(i));
            }
        }
    }

    public int getCount() {
        return (this.logKeys != null) ? this.logKeys.size() : 0;
    }

    public Object getItem(int position) {
        return (this.logKeys != null) ? this.logKeys.get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LogItemViewHolder logItemViewHolder = null;
        // The holder is reused when the recycled view carries one; a new holder is attached to the
        // view only at the end of getView.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof LogItemViewHolder) {
            logItemViewHolder = (LogItemViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.operation_log_list_item, null, false);
            logItemViewHolder = new LogItemViewHolder();
            logItemViewHolder.dateView = (TextView) convertView.findViewById(R.id.scanned_date);
            logItemViewHolder.timeView = (TextView) convertView.findViewById(R.id.scan_time);
            logItemViewHolder.container = convertView.findViewById(R.id.operation_log_item_container);
            logItemViewHolder.statusView = (TextView) convertView.findViewById(R.id.status_label);
            logItemViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_state_view);
        }

        // The key is parsed back to the long timestamp, whose toString then serves as the map key
        // again.
        Long logId = Long.parseLong(getItem(position).toString());
        if (logId != null) {
            logItemViewHolder.dateView.setText(Helper.getLogDateAsString(context, new Date(logId)));
            logItemViewHolder.timeView.setText(Helper.getTimeScaned(context, logId));

            // An operation name matching none of the known constants leaves the status text and
            // icon from whatever row the view showed before.
            String operation = (String) logEntries.get(logId.toString());
            if (operation.equals(LogPreferencesHelper.LOG_SCAN_INTERRUPTED)) {
                logItemViewHolder.statusView.setText(R.string.operation_log_scan_stop_status);
                logItemViewHolder.icon.setImageResource(R.drawable.log_ic_scan_stopped);
            } else if (operation.equals(LogPreferencesHelper.LOG_SCAN_STARTED)) {
                logItemViewHolder.statusView.setText(R.string.operation_log_scan_start_status);
                logItemViewHolder.icon.setImageResource(R.drawable.log_ic_scan_started);
            } else if (operation.equals(LogPreferencesHelper.LOG_SCAN_COMPLETED_UNINTERRUPTED)) {
                logItemViewHolder.statusView.setText(R.string.operation_log_scan_completed_status);
                logItemViewHolder.icon.setImageResource(R.drawable.ic_scan_completed);
            } else if (operation.equals(LogPreferencesHelper.LOG_DB_UPDATE_STARTED)) {
                logItemViewHolder.statusView.setText(R.string.operation_log_update_database_status);
                logItemViewHolder.icon.setImageResource(R.drawable.log_ic_update_virus);
            } else if (operation.equals(LogPreferencesHelper.LOG_DB_UPDATE_COMPLETED)) {
                logItemViewHolder.statusView.setText(R.string.operation_log_update_database_successful_status);
                logItemViewHolder.icon.setImageResource(R.drawable.ic_scan_completed);
            }

        }

        // Even positions take the even colour, odd positions the odd one.
        if (position % 2 == 0) {
            logItemViewHolder.container.setBackgroundResource(R.color.mms_even_item);
        } else {
            logItemViewHolder.container.setBackgroundResource(R.color.mms_odd_item);
        }
        convertView.setTag(logItemViewHolder);

        return convertView;
    }

    public class LogItemViewHolder {
        public View container;
        public TextView dateView;
        public TextView timeView;
        public TextView statusView;
        public ImageView icon;
    }

}
