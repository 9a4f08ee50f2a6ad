/*
 * Detail screen for one installed app, whose package name comes from the host activity's intent.
 * onCreateView loads that app's AppInfo, shows its name, version and icon, and stores it in a
 * field. onViewCreated runs afterwards and uses the field to reveal a row for each permission
 * group the app holds. It also wires the report and uninstall buttons to the host through
 * Callback, which onAttach requires the activity to implement.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.intent.AppDetailIntent;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.utils.Helper;

public class AppDetailFragment extends BaseFragment {
    public Callback callback;
    /**
     * Set at the end of onCreateView; onViewCreated reads it, so the field must be assigned before
     * that method runs.
     */
    public AppInfo appInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof Callback){
            callback = (Callback) activity;
        }else {
            // The message is built with the fragment's getString from the activity's full class
            // name and the interface name.
            throw  new RuntimeException(getString(R.string.call_back_must_implement,activity.getClass().getName()
                    ,Callback.class.getName()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_app_detail,container,false);
        // This local shadows the field until it is copied into it below.
        AppInfo appInfo = Helper.getAppInfo(getActivity(), AppDetailIntent.getPackageName(getActivity().getIntent()));
        TextView appNameText = (TextView) contentView.findViewById(R.id.app_name);
        // Name and formatted version are combined in one TextView with the information_text color,
        // and the app icon is drawn on the left.
        Helper.setDescriptiveText(appNameText, appInfo.appName, getString(R.string.version_format, appInfo.version), R.color.information_text);
        appNameText.setCompoundDrawablesWithIntrinsicBounds(appInfo.appIcon, null, null, null);
        this.appInfo = appInfo;
        return contentView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // Each row is shown when Helper.hasPermission reports either permission of its pair for
        // the inspected package; for example, READ_SMS alone reveals the message row. Rows are
        // never hidden here.
        if (Helper.hasPermission(activity, Manifest.permission.READ_CONTACTS, appInfo.appPackage)
                || Helper.hasPermission(activity, Manifest.permission.WRITE_CONTACTS, appInfo.appPackage)) {
            view.findViewById(R.id.contact_permission).setVisibility(View.VISIBLE);
        }
        if (Helper.hasPermission(activity, Manifest.permission.READ_SMS, appInfo.appPackage)
                || Helper.hasPermission(activity, Manifest.permission.SEND_SMS, appInfo.appPackage)) {
            view.findViewById(R.id.message_permission).setVisibility(View.VISIBLE);
        }
        if (Helper.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, appInfo.appPackage)
                || Helper.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, appInfo.appPackage)) {
            view.findViewById(R.id.location_permission).setVisibility(View.VISIBLE);
        }
        if (Helper.hasPermission(activity, Manifest.permission.READ_PHONE_STATE, appInfo.appPackage)
                || Helper.hasPermission(activity, Manifest.permission.MODIFY_PHONE_STATE, appInfo.appPackage)) {
            view.findViewById(R.id.device_info_permission).setVisibility(View.VISIBLE);
        }
        // Both buttons only notify the host; the report and uninstall actions live in the Callback
        // implementation.
        view.findViewById(R.id.btn_report_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onReportAppClicked();
            }
        });
        view.findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onUninstallClicked();
            }
        });
    }
    public interface Callback {
        void onUninstallClicked();
        void onReportAppClicked();
    }
}
