/*
 * Lists the anti-theft options and passes the index of a tapped entry to the host activity through
 * Callback. The help button opens AntiTheftOptionsCommandsActivity. setupListeners picks the
 * string array by Android version: the Android O array from O onwards and the regular one before
 * that. onItemClick then remaps the index for that list before calling the host.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.AntiTheftOptionsCommandsActivity;
import com.melnozo.mymobilesecurity.adaptor.AntiTheftOptionsAdapter;

public class AntiTheftOptionsFragment extends BillingFragment implements AdapterView.OnItemClickListener {
    private Button helpButton;
    private Callback callback;
    private ListView optionsList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that doesn't implement Callback fails at attach, with a message naming its class
        // and the interface.
        if (!(activity instanceof Callback)) {
            throw new RuntimeException(
                    activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), Callback.class.getName()));
        }

        callback = (Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching to it, so the root gets the container's
        // layout parameters while the fragment manager still adds it itself.
        View root = inflater.inflate(R.layout.fragment_anti_theft_options, container, false);
        initViews(root);
        setupListeners();
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The Android O list has one entry less, so position 3 maps to option 4
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (position == 3) {
                callback.onListItemClick(4);
            } else {
                callback.onListItemClick(position);
            }
        } else {
            callback.onListItemClick(position);
        }

    }

    private void initViews(View root) {
        optionsList = (ListView) root.findViewById(R.id.anti_theft_options_list);
        helpButton = (Button) root.findViewById(R.id.help_button);

    }

    private void setupListeners() {
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), AntiTheftOptionsCommandsActivity.class);
                startActivity(intent);
            }
        });


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            optionsList.setAdapter(new AntiTheftOptionsAdapter(getActivity(),
                    getActivity().getResources().getStringArray(R.array.anti_theft_options)));
        } else {
            optionsList.setAdapter(new AntiTheftOptionsAdapter(getActivity(),
                    getActivity().getResources().getStringArray(R.array.anti_theft_options_android_o)));
        }

        // The fragment itself is the listener, so every tap goes through the remapping in
        // onItemClick.
        optionsList.setOnItemClickListener(this);
    }

    public interface Callback {
        void onListItemClick(int position);
    }
}
