/*
 * Shows the app named by the hosting activity's intent (its name, version and icon) above a list
 * of report reasons loaded from a string-array resource, where several reasons can be checked. The
 * hosting activity must implement Callback, which onAttach checks. The report button hands the
 * app's package and the checked reason ids to the host. The cancel button only tells the host.
 * Each reason's item id is its string resource id, so the ids the host receives are string
 * resource ids and not list positions.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.intent.ReportAppIntent;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.utils.Helper;

public class ReportAppFragment extends BaseFragment {

	private Callback callback;
	private AppInfo appInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing on attach gives a clear message naming both classes, instead of a
		// ClassCastException later on.
		if (!(activity instanceof Callback)) {
			throw new RuntimeException(getString(R.string.call_back_must_implement, activity.getClass().getName(),
					Callback.class.getName()));
		}
		this.callback = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View reportAppView = inflater.inflate(R.layout.fragment_report_app, container, false);

		// Get selected app info from intent
		Intent intent = getActivity().getIntent();
		// The report click reads appInfo later for the package it sends.
		appInfo = Helper.getAppInfo(getActivity(), ReportAppIntent.getPackageName(intent));

		TextView textView = (TextView) reportAppView.findViewById(R.id.app_name);
		Helper.setDescriptiveText(textView, appInfo.appName, getString(R.string.version_format, appInfo.version),
				R.color.information_text);
		textView.setCompoundDrawablesWithIntrinsicBounds(appInfo.appIcon, null, null, null);

		return reportAppView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final int[] stringIds = getReportAppReasonStringIds();

		// A blank footer as tall as the button bar's layout height adds that much empty space
		// after the last reason.
		View footerView = new View(getActivity());
		int height = view.findViewById(R.id.button_bar).getLayoutParams().height;
		footerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, height));

		final ListView questionList = (ListView) view.findViewById(R.id.question_list);
		// The footer is added before setAdapter, which older ListView versions require.
		questionList.addFooterView(footerView);
		questionList.setAdapter(new ReasonListAdapter(stringIds));
		questionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		view.findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCheckedItemIds works only because the adapter reports stable ids; each id is
				// the string resource id of a checked reason.
				long[] ids = questionList.getCheckedItemIds();
				// With nothing checked, the host is not called and a toast asks for a selection.
				if (ids != null && ids.length > 0) {
					callback.onReportClicked(appInfo.appPackage, ids);
				} else {
					Toast.makeText(getActivity(), R.string.report_app_no_selection_message, Toast.LENGTH_LONG).show();
				}
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onCancelClicked();
			}
		});
	}

	/**
	 * Copies each entry of the reason array as a resource id; an entry that is not a resource
	 * reference becomes 0. The TypedArray is recycled once all ids are read, so it cannot be used
	 * after that.
	 */
	public int[] getReportAppReasonStringIds() {
		TypedArray reasonArray = getActivity().getResources().obtainTypedArray(R.array.report_app_questions);

		int stringIds[] = new int[reasonArray.length()];
		for (int i = 0; i < reasonArray.length(); i++) {
			stringIds[i] = reasonArray.getResourceId(i, 0);
		}
		reasonArray.recycle();

		return stringIds;
	}

	public interface Callback {
		void onReportClicked(String appPackage, long[] ids);

		void onCancelClicked();
	}

	/**
	 * Binds each reason id to one row: the row text is the string and the row id is the id itself.
	 */
	private class ReasonListAdapter extends BaseAdapter {

		private int[] reasonStringIds;

		public ReasonListAdapter(int[] reasonStringIds) {
			this.reasonStringIds = reasonStringIds;
		}

		@Override
		public int getCount() {
			return reasonStringIds.length;
		}

		@Override
		public String getItem(int position) {
			return getResources().getString(reasonStringIds[position]);
		}

		@Override
		public long getItemId(int position) {
			// The resource id is the item id, so checked ids map straight back to reason strings.
			return reasonStringIds[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as it is; otherwise a new row is inflated, and its root
				// must be a TextView for the cast below.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_selectable,
						parent, false);
			}

			TextView textView = (TextView) convertView;
			textView.setText(getItem(position));

			// Rows alternate colours by position: 0, 2, 4 get the even colour and 1, 3, 5 the odd
			// one.
			if (position % 2 == 0) {
				textView.setBackgroundResource(R.color.mms_even_item);
			} else {
				textView.setBackgroundResource(R.color.mms_odd_item);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}

}
