/*
 * Shows the remote-delete layout with an OK button that closes the host activity.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftRemoteDeleteFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_anti_theft_remote_delete, null, false);

        Button okButton = (Button) root.findViewById(R.id.button_OK_remote_delete);

        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishing the activity instead of calling a callback lets any host activity use
                // this fragment, so no interface check is needed at attach.
                getActivity().finish();
            }
        });

        return root;
    }
}
