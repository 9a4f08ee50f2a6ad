/*
 * Tutorial page that puts the anti-theft title and text into the tutorial layout shared by all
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
 * Second tutorial page: anti-theft.
 */
public class TutorialsFragmentTwo extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, since the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ((TextView) view.findViewById(R.id.tutorial_title)).setText(R.string.tutorial_anti_theft_title);
        ((TextView) view.findViewById(R.id.tutorial_text)).setText(R.string.tutorial_anti_theft_text);
        return view;
    }
}
