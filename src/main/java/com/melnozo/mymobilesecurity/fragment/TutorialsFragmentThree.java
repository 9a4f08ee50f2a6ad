/*
 * Tutorial page that puts the SIM-change title and text into the tutorial layout shared by all
 * four pages.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnozo.mymobilesecurity.R;

/**
 * Third tutorial page: SIM-change alerts.
 */
public class TutorialsFragmentThree extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ((TextView) view.findViewById(R.id.tutorial_title)).setText(R.string.tutorial_sim_change_title);
        ((TextView) view.findViewById(R.id.tutorial_text)).setText(R.string.tutorial_sim_change_text);
        return view;
    }
}
