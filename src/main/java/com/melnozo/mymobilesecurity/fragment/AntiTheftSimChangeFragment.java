/*
 * Shows the SIM-change screen and passes the single edit-message button click to the host
 * activity's Callback. onAttach rejects a host that does not implement it, since the listener
 * calls it without checking. The view is inflated, bound and wired in onCreateView, and the
 * fragment keeps no other state.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftSimChangeFragment extends BaseFragment {

	public interface Callback {
		public void onEditMessageClick();
	}

	private Button editMessageButton;

	private Callback callback;

	private void bindViews(View v) {
		editMessageButton = (Button) v.findViewById(R.id.edit_sim_message);
	}

	private void setListeners() {
		editMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onEditMessageClick();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof Callback)) {
			throw new RuntimeException(activity.getString(R.string.call_back_must_implement,
					activity.getLocalClassName(), Callback.class.getName()));
		}

		callback = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_anti_theft_sim_change, null, false);

		bindViews(v);
		setListeners();

		return v;
	}

}
