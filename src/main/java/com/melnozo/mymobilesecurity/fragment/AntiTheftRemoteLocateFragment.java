/*
 * Shows the remote-locate layout and passes taps on its demo button to the host activity through
 * Callback. onCreateView only finds the button and keeps it in a field. onActivityCreated attaches
 * the click listener later, once the host activity has been created.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftRemoteLocateFragment extends BaseFragment
{
    private Button demoButton;
    private Callback callback;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host without Callback fails here at attach, so the click handler can call
        // onDemoClicked without checking.
        if (!(activity instanceof Callback))
        {
            throw new RuntimeException(
                    activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), Callback.class.getName()));
        }

        callback = (Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_anti_theft_remote_locate, null, false);
        // Kept in a field because the listener is attached in onActivityCreated, after this method
        // has returned.
        demoButton = (Button) root.findViewById(R.id.demo_button);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        demoButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.onDemoClicked();
            }
        });
    }

    public interface Callback
    {
        void onDemoClicked();
    }
}
