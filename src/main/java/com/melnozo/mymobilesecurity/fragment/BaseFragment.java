/*
 * Base fragment that passes itself, once destroyed, to the application's RefWatcher so it is
 * watched after onDestroy.
 */
package com.melnozo.mymobilesecurity.fragment;

import androidx.fragment.app.Fragment;

import com.melnozo.mymobilesecurity.application.BaseApp;

public abstract class BaseFragment extends Fragment {
    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApp.getRefWatcher(getActivity()).watch(this);
    }
}
