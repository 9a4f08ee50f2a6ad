/*
 * Displays a running virus scan and then its verdict. Between onStart and onStop the fragment is
 * registered with AntiVirusController, which delivers events to its @Subscribe methods. A start
 * event resets the in-progress view, progress events update the percentage and the current app or
 * file, and a safe event switches to the completed view. onResume rebuilds the view from
 * SecurityStateStrategy, which covers events sent while the fragment was not registered. The
 * completed view is green with the button hidden when the controller reports safe, and red with a
 * button to the scan report when it does not. The host must implement Callback to receive stop
 * requests, and it must be a BaseActionBarActivity because the action bar icon is recoloured.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnolin.android.malwaredetection.ScanProgress;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.BaseActionBarActivity;
import com.melnozo.mymobilesecurity.activity.ScanReportActivity;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.events.MMSInfectionFoundEvent;
import com.melnozo.mymobilesecurity.events.MMSScanInterruptedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanSafeEvent;
import com.melnozo.mymobilesecurity.events.MMSScanStartedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanningEvent;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.state.SecurityState;
import com.melnozo.mymobilesecurity.state.SecurityStateStrategy;
import com.melnozo.mymobilesecurity.utils.Analytics;
import com.melnozo.mymobilesecurity.utils.Helper;
import com.melnozo.mymobilesecurity.views.CircularProgressBar;
import com.squareup.otto.Subscribe;

public class ScanBoardFragment extends BaseFragment {

	private TextView messageText;
	private Button actionButton;
	private AntiVirusController antiVirusController;
	private CircularProgressBar progressBar;
	private TextView percentageText;
	private TextView fileText;
	private ProgressBar spinner;
	private ImageView markImage;
	private Callback callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must implement Callback, because the stop button calls it.
		if (!(activity instanceof Callback)) {
			throw new RuntimeException(activity.getString(R.string.call_back_must_implement,
					activity.getLocalClassName(), Callback.class.getName()));
		}
		this.callback = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scan_board, container, false);
	}

	@Subscribe
	public void onInfectionFound(MMSInfectionFoundEvent event) {
		// Only records the infected package for analytics; the screen is changed by other events.
		Analytics.getInstance().logEvent("BeProtected", "Malware_Found_Scan", event.getInfection().getAppPackageName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Events sent while the fragment was stopped were missed, so the view is rebuilt from the
		// stored security state.
		refreshState();
	}

	@Subscribe
	public void onScanComplete(MMSScanSafeEvent event) {
		showCompletedState();
	}

	@Subscribe
	public void onScanInterrupted(MMSScanInterruptedEvent event) {
	}

	@Subscribe
	public void onScanProgress(MMSScanningEvent event) {
		// The division is done in double, so a max of 0 does not throw: 37 scanned of 200 gives
		// 18.5, shown as 18. When scanned reaches or exceeds max, or max is 0 with some files
		// scanned (infinity), the value is capped at 100.
		Double percent = (event.getScanProgress().getScannedCount() * 100.0) / event.getScanProgress().getMax();
		int progress = (percent >= 100) ? 100 : percent.intValue();
		progressBar.setProgress(progress);

		percentageText.setText(Helper.getPercentageString(getActivity(), progress));
		fileText.setVisibility(View.VISIBLE);
		String fileName = event.getScanProgress().getFilePath().getName();
		// The app's label is preferred when the package resolves to an app with a name; otherwise
		// the scanned file's name is shown.
		AppInfo app = Helper.getAppInfo(getContext(), event.getScanProgress().getAppPackageName());
		if (app != null && app.appName != null) {
			fileText.setText(app.appName);
		} else {
			fileText.setText(fileName);
		}
	}

	@Override
	public void onStart() {
		// antiVirusController is assigned in onViewCreated, which runs before onStart, so it is
		// never null here.
		antiVirusController.register(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		// After this no events arrive until onStart registers the fragment again.
		antiVirusController.unregister(this);
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		messageText = (TextView) getView().findViewById(R.id.scan_board_message);
		actionButton = (Button) getView().findViewById(R.id.scan_board_button);
		percentageText = (TextView) getView().findViewById(R.id.scan_board_percentage);
		fileText = (TextView) getView().findViewById(R.id.scan_board_file);
		progressBar = (CircularProgressBar) getView().findViewById(R.id.scan_board_progressBar);
		progressBar.setIdleColorResource(R.color.mms_grey);
		markImage = (ImageView) getView().findViewById(R.id.scan_board_mark);
		spinner = (ProgressBar) view.findViewById(R.id.scan_board_spinner);

		// Must be assigned here, before onStart registers with it and onResume asks it for the
		// verdict.
		antiVirusController = AntiVirusController.getInstance(getActivity());

		// Called with no event to set the initial in-progress look; onResume may then replace it
		// with the completed view.
		showScanInProgress(null);

	}

	private void refreshState() {
		SecurityState securityState = SecurityStateStrategy.getSecurityState(getActivity());
		LogController.log("Security state:" + securityState.toString());
		// Both a stopped scan and a finished scan show the completed view; any other state leaves
		// the in-progress view as it is.
		if (securityState == SecurityState.VIRUS_SCAN_STOP || securityState == SecurityState.VIRUS_SCAN_COMPLETE) {
			showCompletedState();
		} else if (securityState == SecurityState.VIRUS_SCAN_PROGRESS) {
			ScanProgress progress = AntiVirusController.getCurrentScanProgress();
			// With no progress reported yet, the 0% set by showScanInProgress stays.
			if (progress != null) {
				Double percent = (progress.getScannedCount() * 100.0) / progress.getMax();
				int currPercent = (percent >= 100) ? 100 : percent.intValue();
				progressBar.setProgress(currPercent);

				percentageText.setText(Helper.getPercentageString(getActivity(), currPercent));
				fileText.setVisibility(View.VISIBLE);
				// Unlike onScanProgress, this shows only the file name and not the app label.
				fileText.setText(progress.getFilePath().getName());
			}
		}
	}

	@Subscribe
	public void showScanInProgress(MMSScanStartedEvent event) {

		// Grey while scanning; the completed view replaces it with green or red.
		progressBar.setIdleColorResource(R.color.grey_box_color);
		percentageText.setText(Helper.getPercentageString(getActivity(), 0));
		messageText.setVisibility(View.GONE);
		markImage.setVisibility(View.GONE);
		percentageText.setVisibility(View.VISIBLE);
		fileText.setVisibility(View.INVISIBLE);
		spinner.setVisibility(View.VISIBLE);

		// The label is cleared because the stop icon background serves as the button face. A safe
		// result hides the button, so it is shown again here.
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText("");
		actionButton.setBackgroundResource(R.drawable.ic_stop_scan);
		// Each state sets a new listener, so the button does what the most recent state assigned.
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onScanStop();
			}
		});
	}

	private void showCompletedState() {
		messageText.setVisibility(View.VISIBLE);
		markImage.setVisibility(View.VISIBLE);
		percentageText.setVisibility(View.GONE);
		fileText.setVisibility(View.GONE);
		spinner.setVisibility(View.INVISIBLE);
		// A finished or stopped scan always fills the circle.
		progressBar.setProgress(progressBar.getMaxProgress());

		// The verdict comes from the controller and not from the events received.
		if (antiVirusController.isSafe()) {
			showSafeState();
		} else {
			showInfectedState();
		}
	}

	private void showInfectedState() {
		markImage.setImageResource(R.drawable.ic_exclamation_red);
		messageText.setText(R.string.infection_found_text);
		actionButton.setText(R.string.resolve_infection_button);
		actionButton.setBackgroundResource(R.drawable.round_border_shape_red);
		// Replaces the stop listener, so the button now opens the scan report.
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ScanReportActivity.class);
				startActivity(intent);

			}
		});
		progressBar.setIdleColorResource(R.color.mms_red);
		actionButton.setTextColor(getResources().getColor(R.color.mms_red));

		// Set action bar icon to red
		((BaseActionBarActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.logo_red);
	}

	private void showSafeState() {
		markImage.setImageResource(R.drawable.tick_mark);
		messageText.setText(R.string.scan_report_safe_message);
		actionButton.setVisibility(View.GONE);
		progressBar.setIdleColorResource(R.color.mms_green);

		// Set action bar icon to green
		((BaseActionBarActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.logo_green);
	}

	/**
	 * Implemented by the host activity to stop the scan when the stop button is pressed.
	 */
	public interface Callback {
		void onScanStop();
	}

}
