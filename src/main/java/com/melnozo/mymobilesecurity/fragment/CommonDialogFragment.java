package com.melnozo.mymobilesecurity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Common Dialog used by multiple screens. Will display title and messages provide with
 * positive and negative button options and listeners
 */
public class CommonDialogFragment extends DialogFragment {

    public String title;           // contains the title of the dialog
    public String message;         // contains the message of the dialog
    public String positiveButtonText;
    public String negativeButtonText;

    public DialogInterface.OnClickListener positiveButtonListener;
    public DialogInterface.OnClickListener negativeButtonListener;

    /**
     * Set the title and message body for the dialog
     *
     * @param title   Dialog Title
     * @param message Dialog message Body
     */
    public void setBody(final String title, final String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields below are not saved, so a dialog the framework rebuilds (after a rotation or
        // a restored process) would be blank; it is closed instead, and its screen shows it anew.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All fields are read only here, when the dialog is built, so setBody and the button
        // setters must be called before the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null title or message is passed straight to the builder.
        builder.setTitle(title);
        builder.setMessage(message);
        // A button is added only when its listener is set; text set without a listener never shows
        // a button.
        if (positiveButtonListener != null) {
            builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        }
        if (negativeButtonListener != null) {
            builder.setNegativeButton(negativeButtonText, negativeButtonListener);
        }
        return builder.create();
    }

    /**
     * Set text and onClick listener for Negative button
     *
     * @param text     button text
     * @param listener click listener
     */
    public void setNegativeButton(final String text, final DialogInterface.OnClickListener listener) {
        this.negativeButtonText = text;
        this.negativeButtonListener = listener;
    }

    /**
     * Set text and onClick listener for Positive button
     *
     * @param text     button text
     * @param listener click listener
     */
    public void setPositiveButton(final String text, final DialogInterface.OnClickListener listener) {
        this.positiveButtonText = text;
        this.positiveButtonListener = listener;
    }
}
