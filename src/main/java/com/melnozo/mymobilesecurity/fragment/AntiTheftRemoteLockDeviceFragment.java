/*
 * Shows the remote device-lock layout as a static screen with no listeners and no host callbacks.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftRemoteLockDeviceFragment extends BaseFragment
{	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the fragment manager attaches it.
		return inflater.inflate(R.layout.fragment_anti_theft_remote_device_lock, null, false);
	}
}
