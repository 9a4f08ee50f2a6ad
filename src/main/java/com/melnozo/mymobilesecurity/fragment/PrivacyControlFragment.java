/*
 * Shows four privacy rows, for contacts, messages, location and device info, each with a
 * description that later carries an app count. A tap on a row is forwarded to the host activity
 * through Callback. onAttach requires the activity to implement Callback, and onCreateView fills
 * each row with placeholder text and wires its click. The count loader is started in
 * onActivityCreated and restarted on every onResume. onLoadFinished reads the four counts,
 * rewrites each row through setCountText and then destroys the loader, so the next resume starts a
 * fresh load.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.loader.ApplicationCountLoader;
import com.melnozo.mymobilesecurity.utils.Helper;

public class PrivacyControlFragment extends BillingFragment implements
		LoaderManager.LoaderCallbacks<Integer> {

	// **************************************************************
	// ************************ Callback interface ******************
	// **************************************************************
	public static interface Callback {
		/**
		 * Implemented by the host activity; each method is called from the click listener of the
		 * matching row.
		 */
		public void onContactsClick();

		public void onDeviceInfoClick();

		public void onLocationClick();

		public void onMessagesClick();
	}

	// **************************************************************
	// *************** Member variables *****************************
	// **************************************************************

	public Callback callback;

	/**
	 * Set in onCreateView and rewritten in onLoadFinished. Each view holds a row's title and
	 * description as one text.
	 */
	public TextView contactsView;
	public TextView messagesView;
	public TextView locationView;
	public TextView deviceInfoView;

	// **************************************************************
	// *********************** Life cycle methods ******************
	// **************************************************************

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses a loader with this id if one already exists. onResume then restarts it
		// regardless.
		getLoaderManager().initLoader(R.id.application_count_loader, null, this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails at attach time, with a message naming both classes, instead of at the cast below
		// or on the first tap.
		if (!(activity instanceof Callback)) {
			throw new RuntimeException(getString(
					R.string.call_back_must_implement, activity.getClass()
							.getName(), Callback.class.getName()));
		}

		callback = (Callback) activity;

	}

	@Override
	public Loader<Integer> onCreateLoader(int id, Bundle args) {
		// id and args are not used. onLoadFinished reads the counts back from this loader.
		return new ApplicationCountLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;

		// One dim colour is used for the description part of all four rows, here and in
		// onLoadFinished.
		int dimColor = getResources().getColor(R.color.operation_log_date_color);

		rootView = inflater.inflate(R.layout.fragment_privacy_control,
				container, false);
		// Placeholder shown until the counts arrive: the description is formatted with an empty
		// count, trimmed and given a trailing "...". The same pattern repeats for messages,
		// location and device info.
		String des = getString(R.string.privacy_control_contacts_des, "")
				.trim();
		contactsView = (TextView) rootView.findViewById(R.id.privacy_control_contacts);
        Helper.setDescriptiveText(contactsView,
                getString(R.string.privacy_control_contacts), des + "...",
                dimColor);

		// Taps go to the callback stored in onAttach. setCountText later turns clicking off for a
		// row whose count is zero.
		contactsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onContactsClick();
			}
		});

		des = getString(R.string.privacy_control_messages_des, "").trim();
		messagesView = (TextView) rootView.findViewById(R.id.privacy_control_messages);
		Helper.setDescriptiveText(messagesView,
				getString(R.string.privacy_control_messages), des + "...",
				dimColor);
		messagesView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onMessagesClick();
			}
		});

		des = getString(R.string.privacy_control_location_des, "").trim();
		locationView = (TextView) rootView.findViewById(R.id.privacy_control_location);
		Helper.setDescriptiveText(locationView,
				getString(R.string.privacy_control_location), des + "...",
				dimColor);
		locationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onLocationClick();
			}
		});

		des = getString(R.string.privacy_control_device_info_des, "").trim();
		deviceInfoView = (TextView) rootView.findViewById(R.id.privacy_control_device_info);
		Helper.setDescriptiveText(deviceInfoView,
				getString(R.string.privacy_control_device_info), des + "...",
				dimColor);
		deviceInfoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onDeviceInfoClick();
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting drops any earlier result, so the counts are loaded again each time the
		// fragment resumes.
		getLoaderManager().restartLoader(R.id.application_count_loader, null, this);
	}

	/**
	 * count must parse as an int, or parseInt throws NumberFormatException. A count of zero shows
	 * a fixed no-apps text and makes the row untappable; any other count makes it tappable again
	 * and colours its first occurrence in the text green, so the description must contain it.
	 */
	public final void setCountText(TextView descriptionView, String title,
			String count, String description, int dimColor) {
		
		SpannableString spannableString;
		if (Integer.parseInt(count) == 0) {
			spannableString = new SpannableString(title.concat("\n").concat(
					getString(R.string.privacy_control_des_no_apps)));
			spannableString.setSpan(new ForegroundColorSpan(dimColor), title.length(),
					spannableString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			descriptionView.setClickable(false);
		} else {
			descriptionView.setClickable(true);
			spannableString = new SpannableString(title.concat("\n").concat(
					description));
			spannableString.setSpan(new ForegroundColorSpan(dimColor), title.length(),
					spannableString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			int spanColor = getResources().getColor(R.color.mms_green);
			// With an 8-character title and description "4 apps", "4" is found at index 9 and
			// coloured over 9..10.
			spannableString.setSpan(
					new ForegroundColorSpan(spanColor),
					spannableString.toString().indexOf(count),
					spannableString.toString().indexOf(count) + count.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Used by both branches: everything after the title, the newline included, is drawn at 0.8
		// of the size, so only the title keeps full size.
		spannableString.setSpan(new RelativeSizeSpan(0.8f), title.length(),
				spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		descriptionView.setText(spannableString);
	}

	@Override
	public void onLoadFinished(Loader<Integer> loader, Integer data) {
		// The cast ties this callback to ApplicationCountLoader. The delivered Integer is not
		// read; the four counts come from the loader's getters.
		ApplicationCountLoader countLoader = (ApplicationCountLoader) loader;
		int accessContactAppCount = countLoader.getAccessContactAppCount();
		int accessDeviceInfoAppCount = countLoader.getAccessDeviceInfoAppCount();
		int accessLocationAppCount = countLoader.getAccessLocationAppCount();
		int accessMessageAppCount = countLoader.getAccessMessageAppCount();

		String title = getString(R.string.privacy_control_contacts);
		int dimColor = getResources().getColor(R.color.operation_log_date_color);
		// Each count serves both as the description's format argument and as the string
		// setCountText searches for, so the two match. For example, 12 gives "12" in both.
		String countString = String.valueOf(accessContactAppCount);

		String description = getString(R.string.privacy_control_contacts_des,
				accessContactAppCount);
		setCountText(contactsView, title, countString, description, dimColor);

		title = getString(R.string.privacy_control_device_info);
		countString = String.valueOf(accessDeviceInfoAppCount);
		description = getString(R.string.privacy_control_device_info_des,
				accessDeviceInfoAppCount);
		setCountText(deviceInfoView, title, countString, description, dimColor);

		title = getString(R.string.privacy_control_location);
		countString = String.valueOf(accessLocationAppCount);
		description = getString(R.string.privacy_control_location_des,
				accessLocationAppCount);
		setCountText(locationView, title, countString, description, dimColor);

		title = getString(R.string.privacy_control_messages);
		countString = String.valueOf(accessMessageAppCount);
		description = getString(R.string.privacy_control_messages_des,
				accessMessageAppCount);
		setCountText(messagesView, title, countString, description, dimColor);
		// Destroying the loader after one delivery stops further callbacks, and onResume's
		// restartLoader creates a new one next time.
		getLoaderManager().destroyLoader(R.id.application_count_loader);
	}

	@Override
	public void onLoaderReset(Loader<Integer> loader) {
	}

}
