/*
 * Lists detected items that can be removed and starts the uninstall or delete screen when a row's
 * button is pressed. Each item is either an installed app (appPackage set) or a bare file
 * (appPackage null, filePath set). The activity result request code is the row position, so the
 * caller can later pass that position to removeItem. removeItem drops the entry only once the app
 * is gone or the file no longer exists. setAppInfos swaps the whole list and redraws.
 */
package com.melnozo.mymobilesecurity.adaptor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.intent.UninstallApplicationIntent;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.utils.Helper;

import java.io.File;
import java.util.List;

public class AppsSelectionAdapter extends BaseAdapter {

    public PackageManager packageManager;

    public Activity activity;

    public List<AppInfo> appInfos;

    /**
     * Obtained once from the activity; its isSafe state is read when the button is clicked, not
     * when the row is drawn.
     */
    public AntiVirusController antiVirusController;

    public AppsSelectionAdapter(Activity activity, List<AppInfo> appInfos) {
        this.activity = activity;
        this.appInfos = appInfos;
        this.antiVirusController = AntiVirusController.getInstance(this.activity);
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public AppInfo getItem(int index) {
        return appInfos.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_item_infection, parent, false);
        }

        // Looked up lazily from the first parent seen, then kept for the adapter's lifetime.
        if (packageManager == null) {
            packageManager = parent.getContext().getApplicationContext().getPackageManager();
        }
        TextView textView = (TextView) convertView.findViewById(R.id.textview_scanned_item);
        final Button uninstallButton = convertView.findViewById(R.id.button_uninstall_delete);
        // The position is stored on the button so the click handler reads the row the button
        // belongs to at click time; each bind of a recycled row overwrites it.
        uninstallButton.setTag(position);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int clickedPosition = (int) v.getTag();
                AppInfo appInfo = getItem(clickedPosition);
                Intent intent = new UninstallApplicationIntent(activity, appInfo.appPackage, appInfo.filePath);
                // The infection index is only attached while the controller reports an unsafe
                // state.
                if (!antiVirusController.isSafe()) {
                    intent.putExtra(UninstallApplicationIntent.INFECTION_ID, clickedPosition);
                }
                // The request code equals the row position, e.g. a click on row 3 comes back with
                // requestCode 3.
                activity.startActivityForResult(intent, clickedPosition);
            }
        });

        AppInfo appInfo = getItem(position);
        if (appInfo.appPackage != null) {
            // only app
            uninstallButton.setText(R.string.uninstall_button);
            // Keeps the drawable already on the right (index 2) and replaces only the left one
            // with the app icon.
            textView.setCompoundDrawablesWithIntrinsicBounds(appInfo.appIcon, null, textView.getCompoundDrawables()[2], null);
            textView.setText(appInfo.appName);
        } else {
            // only file
            uninstallButton.setText(R.string.delete_infection);
            textView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_folder), null, textView.getCompoundDrawables()[2], null);
            textView.setText(appInfo.filePath);
        }

        // Alternating backgrounds: positions 0, 2, 4 get the even colour, 1, 3, 5 the odd one.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.mms_even_item);
        } else {
            convertView.setBackgroundResource(R.color.mms_odd_item);
        }

        return convertView;
    }

    /**
     *
     * @param position position of the item in the data list
     * @return true if the item was removed from the data list. false otherwise
     */
    public boolean removeItem(int position) {
        AppInfo appInfo = getItem(position);
        boolean hasRemove = false;

        // remove the entry when its app is no longer installed or its file no longer exists.
        if ((appInfo.appPackage != null && Helper.getAppInfo(activity, appInfo.appPackage) == null)
                    || (appInfo.filePath != null) && !new File(appInfo.filePath).exists()) {

            appInfos.remove(position);
            notifyDataSetChanged();
            hasRemove = true;

        }

        return hasRemove;
    }

    /**
     * Keeps the given list reference rather than a copy, so the caller's list is the one
     * removeItem later shrinks.
     */
    public void setAppInfos(List<AppInfo> apps) {
        this.appInfos = apps;
        notifyDataSetChanged();
    }

}
