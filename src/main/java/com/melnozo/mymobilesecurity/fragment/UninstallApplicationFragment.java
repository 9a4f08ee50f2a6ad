/*
 * Confirms a removal before it happens. onCreateView reads a package name or, failing that, a file
 * path from the host activity's intent through UninstallApplicationIntent, and writes the matching
 * question with the target's name. The OK and cancel buttons only report to the host's Callback;
 * nothing is removed here.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.intent.UninstallApplicationIntent;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.utils.Helper;

/**
 * Asks whether the app or file named in the host activity's intent should be removed and reports
 * the answer to the host, which must implement Callback.
 */
public class UninstallApplicationFragment extends BaseFragment {
    /**
     * Set in onAttach; the button listeners assume it is non-null.
     */
    public Callback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without Callback fails at attach time, with a message naming the host's class and
        // the interface.
        if (activity instanceof Callback) {
            callback = (Callback) activity;
        } else {
            throw new RuntimeException(getString(R.string.call_back_must_implement, activity.getClass().getName(),
                    Callback.class.getName()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_uninstall_application, container, false);
        Intent intent = getActivity().getIntent();
        // A null package selects the file case below, which reads the delete path instead.
        String packageName = UninstallApplicationIntent.getUninstallAppPackage(intent);
        TextView nameText = (TextView) contentView.findViewById(R.id.app_name);
        int dimColor = getResources().getColor(R.color.information_text);
        // An app is shown with its name and icon, a file with its path. An app that is gone
        // already is shown by its package name.
        if (packageName != null) {
            // Null when the package is not installed. The package name then takes the place of the
            // app name, and no icon is set.
            AppInfo appInfo = Helper.getAppInfo(getActivity(), packageName);
            Helper.setDescriptiveText(nameText, appInfo != null ? appInfo.appName : packageName,
                    getString(R.string.uninstall_app_question), dimColor);
            if (appInfo != null) {
                // The app icon goes to the left of the text, at its intrinsic size.
                nameText.setCompoundDrawablesWithIntrinsicBounds(appInfo.appIcon, null, null, null);
            }
        } else {
            Helper.setDescriptiveText(nameText, UninstallApplicationIntent.getDeleteFilePath(intent),
                    getString(R.string.delete_file_question), dimColor);
        }

        contentView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOkClick();
            }
        });
        contentView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancelClick();
            }
        });
        return contentView;
    }

    public interface Callback {
        void onOkClick();

        void onCancelClick();
    }
}
