/*
 * Shows the sound-alarm layout as is, with no listeners, callback or state.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftSoundAlarmFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_anti_theft_sound_alarm, null, false);
	}

}
