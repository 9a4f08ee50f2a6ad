/*
 * Fills a scan summary (files scanned, time spent, unignored infection count) from
 * AntiVirusController and loads the infected apps in the background through ReportListLoader.
 * onCreateView captures the fragment's views and the controller. onActivityCreated starts the
 * loader and fills summary views that are looked up in the activity's layout, so that layout must
 * contain them. onLoadFinished builds or refreshes the list and sets the safe or unsafe summary.
 * onActivityResult removes one entry, keyed by request code, and recomputes the summary. Both of
 * these methods refresh the notification status.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.adaptor.AppsSelectionAdapter;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.NotificationController;
import com.melnozo.mymobilesecurity.intent.ScanReportIntent;
import com.melnozo.mymobilesecurity.loader.ReportListLoader;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.utils.Helper;

import java.util.List;

/**
 * Shows the result of the last virus scan and the infected apps
 */
public class ScanReportFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<AppInfo>> {

	private ListView listView;
	private TextView emptyText;
	private TextView threatsCountText;
	private TextView summaryText;
	private ProgressBar loadingBar;

	private AppsSelectionAdapter adapter;

	private AntiVirusController antiVirusController;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Calls back into this fragment; if a loader with this id already exists, it is reused
		// instead of being created again.
		getLoaderManager().initLoader(R.id.report_list_loader, null, this);

		// Allow multiple selection of item in the list view
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Set scanned number
		TextView scanned = (TextView) getActivity().findViewById(R.id.scan_scanned_item);
		// The number of files the controller recorded as scanned.
		scanned.setText(String.valueOf(antiVirusController.getScannedFiles().size()));

		// Set time cost
		String timeSpend = Helper.getTimeElapse(antiVirusController.getPreviousScanTimeSpend());
		TextView timeCost = (TextView) getActivity().findViewById(R.id.scan_time_spend);
		timeCost.setText(timeSpend);

		threatsCountText = (TextView) getActivity().findViewById(R.id.scan_threats_found);
		// A first count from the controller; onLoadFinished replaces it with the number of loaded
		// apps.
		threatsCountText.setText(String.valueOf(antiVirusController.getUnignoredInfectionCount()));
		int reportType = ScanReportIntent.getReportType(getActivity().getIntent());
		// Only a customise-scan report sets the safe message as the empty-list text; other report
		// types hide it here.
		if (reportType == ScanReportIntent.CUSTOMISE_SCAN_REPORT) {
			emptyText.setText(R.string.scan_report_safe_message);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code names the adapter item to remove, and it is removed whatever the result
		// code.
		adapter.removeItem(requestCode);

		// The branch depends on the controller's unignored count, but the number shown is how many
		// items the adapter still holds.
		if (antiVirusController.getUnignoredInfectionCount() > 0) {
			threatsCountText.setText(String.valueOf(adapter.getCount()));
			summaryText.setText(getString(R.string.scan_report_unsafe_message));
			summaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_exclamation_red, 0);
		} else {
			threatsCountText.setText(String.valueOf(0));
			summaryText.setText(getString(R.string.scan_report_safe_message));
			summaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_mark, 0);
		}

		// Refresh notification
		NotificationController.getInstance(getActivity()).refreshNotificationStatus();
	}

	@Override
	public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
		// There is one loader, so the id and args are not used.
		return new ReportListLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scan_report, container, false);

		listView = (ListView) view.findViewById(R.id.scan_report_apps_list);
		emptyText = (TextView) view.findViewById(R.id.scan_report_no_app);
		loadingBar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		summaryText = (TextView) view.findViewById(R.id.scan_report_infection_message);

		antiVirusController = AntiVirusController.getInstance(getActivity());

		return view;
	}

	@Override
	public void onLoaderReset(Loader<List<AppInfo>> loader) {
	}

	@Override
	public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> infectedAppInfo) {
		// The first non-null result builds the adapter. The footer goes in before setAdapter,
		// which older ListView versions require, and isn't selectable. Later non-null results only
		// replace the data.
		if (listView.getAdapter() == null && infectedAppInfo != null) {
			View footerView = new View(getActivity());
			footerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
					ListView.LayoutParams.WRAP_CONTENT));
			listView.addFooterView(footerView, null, false);

			adapter = new AppsSelectionAdapter(getActivity(), infectedAppInfo);
			// Use adapter
			listView.setAdapter(adapter);
		} else if (infectedAppInfo != null) {
			adapter.setAppInfos(infectedAppInfo);
		}
		// The ListView shows emptyText in place of the list whenever the adapter is missing or
		// empty.
		listView.setEmptyView(emptyText);

		if (antiVirusController.getUnignoredInfectionCount() > 0) {
			summaryText.setText(getString(R.string.scan_report_unsafe_message));
			summaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_exclamation_red, 0);
			// The threat count shown is the number of loaded apps; without a result it stays.
			if (infectedAppInfo != null) {
				threatsCountText.setText(String.valueOf(infectedAppInfo.size()));
			}
		} else {
			summaryText.setText(getString(R.string.scan_report_safe_message));
			summaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_mark, 0);
			threatsCountText.setText(String.valueOf(0));
		}

		// Hidden after the first load finishes, even when the result is null.
		loadingBar.setVisibility(View.GONE);
		// Refresh notification
		NotificationController.getInstance(getActivity()).refreshNotificationStatus();
	}

}
