/*
 * Shows a full-screen, untitled dialog that asks the user to acknowledge the anti-theft-off
 * warning and reports the answer to the host activity. The understand button sets the understood
 * flag and then calls onDialogUnderstandClick. onDismiss reads that flag, so closing the dialog
 * any other way while it is resumed calls onDialogUnderstandCancel instead.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftOffAlertDialogFragment extends DialogFragment
{
    private Callback callback;
    private Button understandButton;
    /**
     * Stays false until the button is pressed, and onDismiss relies on it to tell an
     * acknowledgement from a cancellation.
     */
    private boolean understood;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (!(activity instanceof Callback))
        {
            throw new RuntimeException(
                    activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), Callback.class.getName()));
        }

        callback = (Callback) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.AlertDemoFullscreenDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_alert_anti_theft_off);
        // Stretches the dialog window to fill the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_alert_anti_theft_off, null, false);


        understandButton = (Button) root.findViewById(R.id.btn_understand);
        understandButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before the callback runs, so if the host dismisses the dialog from inside
                // onDialogUnderstandClick, onDismiss sees true and reports no cancel as well.
                understood = true;
                callback.onDialogUnderstandClick();
            }
        });

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Covers every close before the button was pressed, such as back or a tap outside. The
        // view's teardown (a rotation, the host going away) closes it too and reports nothing.
        if (!understood && isResumed())
        {
            callback.onDialogUnderstandCancel();
        }
    }

    public interface Callback
    {
        void onDialogUnderstandClick();

        void onDialogUnderstandCancel();
    }
}
