/*
 * Shows a full-screen, untitled information dialog about the anti-theft alarm with OK and Cancel
 * buttons, and reports the pressed button to the hosting activity through Callback. OK closes the
 * dialog before notifying. Cancel only notifies and leaves closing to the activity.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftAlarmInfoDialogFragment extends DialogFragment
{
    private Button okButton;
    private Button cancelButton;
    private Callback callback;

    /*
     * Fragment interface that provides communication to the activity.
     */
    public interface Callback
    {
        public void onInfoDialogOKButtonClick();
        public void onInfoDialogCancelButtonClick();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Attaching fails with a RuntimeException naming the activity and this Callback unless the
        // activity implements it.
        if (!(activity instanceof Callback))
        {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), Callback.class.getName()));
        }

        callback = (Callback) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), R.style.AlertDemoFullscreenDialog);
        // Must be requested before setContentView; a window feature cannot be added once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_anti_theft_alarm_info);
        // Stretches the dialog window to fill the screen in both directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // DialogFragment places the view returned here into its dialog. The button listeners below
        // therefore act on the shown content, not on the layout set in onCreateDialog.
        View view = inflater.inflate(R.layout.fragment_anti_theft_alarm_info, null, false);

        okButton = (Button) view.findViewById(R.id.ok_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);

        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissed first, so the activity's handler runs with the dialog already closing.
                dismiss();
                callback.onInfoDialogOKButtonClick();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Does not dismiss; the dialog stays open until the activity closes it.
                callback.onInfoDialogCancelButtonClick();
            }
        });

        return view;
    }
}
