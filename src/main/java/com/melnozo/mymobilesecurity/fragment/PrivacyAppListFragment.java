/*
 * Lists the apps delivered by ApplicationListLoader for one filter type and marks each app as
 * safe, medium risk or unsafe. The user can open an app's details or start an uninstall from the
 * list. The filter type comes from the host activity's intent and is handed to the loader. The
 * loaded list fills an AppListAdapter and rewrites the header with the app count. Opening details
 * uses the row position as the request code, so when the user returns that row is dropped if its
 * package is no longer found. onCreateView must run before onActivityCreated, onLoadFinished and
 * onActivityResult, which use the views it stores.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.intent.AppDetailIntent;
import com.melnozo.mymobilesecurity.intent.PrivacyDetailControlIntent;
import com.melnozo.mymobilesecurity.intent.UninstallApplicationIntent;
import com.melnozo.mymobilesecurity.loader.ApplicationListLoader;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.utils.Helper;

import java.util.List;

public class PrivacyAppListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<AppInfo>> {

    // **************************************************************
    // ******************* Member variables *************************
    // **************************************************************

    public ListView appListView;
    public TextView headerView;
    public ProgressBar progressBar;

    /**
     * Read from the host intent in onActivityCreated before the loader starts, because
     * onCreateLoader passes it on and both header switches branch on it. A value that neither
     * switch handles leaves the title and description empty.
     */
    public PrivacyDetailControlIntent.AppFilterType filterType;

    // **************************************************************
    // ********************** Life cycles *****************************
    // **************************************************************

    public final void setSpannedDescription(TextView descriptionView, String title,
            String toSpan, String description, int dimColor) {

        // Builds title + newline + description. The dim colour and the 0.8 size cover everything
        // from title.length() to the end, the newline included. Only the first occurrence of
        // toSpan in the whole text turns green. Example: an 8-character title with description "12
        // apps" gives 16 characters, dim over 8..16 and green over 9..11. toSpan must occur in the
        // text, since indexOf gives -1 otherwise.
        SpannableString spannabledString = new SpannableString(title.concat("\n").concat(
                description));
        spannabledString.setSpan(new ForegroundColorSpan(dimColor), title.length(),
                spannabledString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int spanColor = getResources().getColor(R.color.mms_green);
        spannabledString.setSpan(
                new ForegroundColorSpan(spanColor),
                spannabledString.toString()
                        .indexOf(toSpan),
                spannabledString
                        .toString()
                        .indexOf(toSpan)
                        + toSpan.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannabledString.setSpan(new RelativeSizeSpan(0.8f), title.length(),
                spannabledString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        descriptionView.setText(spannabledString);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        filterType = PrivacyDetailControlIntent.getExtraFilter(intent);

        // Init Loader
        getLoaderManager().initLoader(R.id.AppListLoader, null, this);

        // The cast assumes the adapter set in onLoadFinished is already in place when a row can be
        // clicked.
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                AppListAdapter adapter = (AppListAdapter) appListView
                        .getAdapter();
                AppInfo appInfo = adapter.getItem(position);
                String appPackage = appInfo.appPackage;

                Intent intent = new AppDetailIntent(getActivity(), appPackage);
                // The request code is the row position, so the third row sends 2. onActivityResult
                // hands that number back to removeAppAt.
                startActivityForResult(intent, position);
            }
        });

        // Provisional header shown until the loader delivers. Each description is formatted with
        // an empty count and trimmed, so the space left by the missing number at either end is
        // dropped.
        String title = "";
        String privacyDescription = "";
        String privacyDesMask = "";

        switch (filterType) {
            case CONTACT:
                title = getString(R.string.access_contacts);
                privacyDesMask = getString(R.string.privacy_control_contacts_des,
                        "");
                privacyDescription = privacyDesMask.trim();
                break;
            case DEVICE_INFO:
                title = getString(R.string.access_device_info);
                privacyDesMask = getString(R.string.privacy_control_device_info_des,
                        "");
                privacyDescription = privacyDesMask.trim();
                break;
            case LOCATION:
                title = getString(R.string.access_location);
                privacyDesMask = getString(R.string.privacy_control_location_des,
                        "");
                privacyDescription = privacyDesMask.trim();
                break;
            case MESSAGE:
                title = getString(R.string.access_messages);
                privacyDesMask = getString(R.string.privacy_control_messages_des,
                        "");
                privacyDescription = privacyDesMask.trim();
                break;
            default:
                break;
        }

        // This text is replaced through setSpannedDescription once onLoadFinished knows the count.
        Helper.setDescriptiveText(headerView, title, privacyDescription,
                getResources().getColor(R.color.transparent_dark));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter exists only after onLoadFinished, so a result that arrives earlier is
        // ignored. The result code is not checked: every return from details triggers the recheck.
        if (appListView.getAdapter() != null) {
            ((AppListAdapter) appListView.getAdapter()).removeAppAt(requestCode);
        }
    }

    @Override
    public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {

        // Called through initLoader after filterType has been set; the id and args are not used
        // here.
        return new ApplicationListLoader(getActivity(), filterType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_privacy_control_app_list, null, false);
        // These stored views are read by onActivityCreated, onLoadFinished and onActivityResult,
        // so this method must run first. The layout is inflated with no parent and returned for
        // the fragment to attach.
        appListView = (ListView) rootView.findViewById(R.id.app_list);
        headerView = (TextView) rootView
                .findViewById(R.id.privacy_control_head);
        progressBar = (ProgressBar) rootView
                .findViewById(R.id.loading_progressbar);

        return rootView;
    }

    @Override
    public void onLoadFinished(Loader<List<AppInfo>> loader,
            List<AppInfo> listData) {

        // Each delivery hides the spinner and installs a new adapter, so a reload rebuilds every
        // row from listData, which must not be null.
        progressBar.setVisibility(View.GONE);

        AppListAdapter adapter = new AppListAdapter(listData);

        appListView.setAdapter(adapter);

        // The empty view is looked up in the whole activity, not in rootView. The list hides
        // itself and shows that view when listData is empty.
        View emptyView = getActivity().findViewById(R.id.empty_list_view);
        appListView.setEmptyView(emptyView);

        int numberOfApp = listData.size();

        String title = "";
        String privacyDesMask = "";
        String privacyDescription = "";
        // setSpannedDescription colours this string green, so the formatted description must
        // contain the same digits. For example, 3 apps gives "3".
        String toSpan = String.valueOf(numberOfApp);

        // Same switch as in onActivityCreated, but each description is now formatted with
        // numberOfApp.
        switch (filterType) {
            case CONTACT:
                title = getString(R.string.access_contacts);
                privacyDesMask = getString(R.string.privacy_control_contacts_des,
                        numberOfApp);
                privacyDescription = privacyDesMask.trim();
                break;
            case DEVICE_INFO:
                title = getString(R.string.access_device_info);
                privacyDesMask = getString(R.string.privacy_control_device_info_des,
                        numberOfApp);
                privacyDescription = privacyDesMask.trim();
                break;
            case LOCATION:
                title = getString(R.string.access_location);
                privacyDesMask = getString(R.string.privacy_control_location_des,
                        numberOfApp);
                privacyDescription = privacyDesMask.trim();
                break;
            case MESSAGE:
                title = getString(R.string.access_messages);
                privacyDesMask = getString(R.string.privacy_control_messages_des,
                        numberOfApp);
                privacyDescription = privacyDesMask.trim();
                break;
            default:
                break;
        }

        setSpannedDescription(headerView, title, toSpan, privacyDescription,
                getResources().getColor(R.color.transparent_dark));
    }

    @Override
    public void onLoaderReset(Loader<List<AppInfo>> loader) {
    }

    // **************************************************************
    // ********************** List adapter ***************************
    // **************************************************************

    public class AppListAdapter extends BaseAdapter {

        /**
         * This is the same list the loader delivered. removeAppAt removes from it in place, so it
         * must be a list that supports removal.
         */
        public List<AppInfo> apps;
        public final String safeText;
        public final String unsafeText;
        public final String mediumRiskText;
        public final int dimColor;
        /**
         * Both thresholds are read once per adapter from AntiTheftController, and getView compares
         * each app's rating against them.
         */
        public final double safeThreshold = AntiTheftController.getSafe();
        public final double dangerThreshold = AntiTheftController.getDangerous();

        /**
         * Strings and colour are resolved once here instead of in each getView call. This needs
         * the fragment to be attached, because getString and getResources go through it.
         */
        public AppListAdapter(List<AppInfo> apps) {
            this.apps = apps;
            this.safeText = getString(R.string.safe);
            this.unsafeText = getString(R.string.unsafe);
            this.mediumRiskText = getString(R.string.medium_risk);
            this.dimColor = getResources().getColor(R.color.transparent_dark);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public AppInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Looks the package at position up again with Helper.getAppInfo. The row is removed and
         * the list redrawn only when that returns null; otherwise nothing changes. position must
         * still be a valid index, because apps.get throws otherwise.
         */
        public void removeAppAt(int position) {
            AppInfo foundApp = Helper.getAppInfo(getActivity(),
                    getItem(position).appPackage);
            if (foundApp == null) {
                apps.remove(position);
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_app, parent, false);
                holder = new ViewHolder();
                holder.appNameView = (TextView) convertView
                        .findViewById(R.id.checkedTextView);
                holder.uninstallButton = (TextView) convertView
                        .findViewById(R.id.button_uninstall_app);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AppInfo app = getItem(position);

            // Set the risk level of app
            double rating = app.rating;

            // The safe test comes first, so a rating at or below safeThreshold counts as safe even
            // if it also reaches dangerThreshold. With thresholds of 3 and 7, a rating of 3 is
            // safe, 7 is unsafe and 5 is medium risk.
            if (rating <= safeThreshold) {
                Helper.setDescriptiveText(holder.appNameView, app.appName,
                        safeText, dimColor);
            } else if (rating >= dangerThreshold) {
                Helper.setDescriptiveText(holder.appNameView, app.appName,
                        unsafeText, dimColor);
            } else {
                Helper.setDescriptiveText(holder.appNameView, app.appName,
                        mediumRiskText, dimColor);
            }

            // The listener is set on every call, because a recycled row's button would otherwise
            // act on the app it showed before. It captures the final app for this position.
            holder.uninstallButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new UninstallApplicationIntent(
                            getActivity(), app.appPackage, null);
                    getActivity().startActivity(intent);
                }
            });

            // Draws the app icon at its own size to the left of the name text.
            holder.appNameView.setCompoundDrawablesWithIntrinsicBounds(
                    app.appIcon, null, null, null);

            // Even positions (0, 2, 4) get mms_even_item and odd ones get mms_odd_item. Both
            // branches set a colour, so a recycled row never keeps its old background.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.color.mms_even_item);
            } else {
                convertView.setBackgroundResource(R.color.mms_odd_item);
            }

            return convertView;
        }

        /**
         * Holds the two views found once per inflated row and kept in that row's tag.
         */
        public class ViewHolder {

            public TextView appNameView;
            public TextView uninstallButton;
        }
    }
}
