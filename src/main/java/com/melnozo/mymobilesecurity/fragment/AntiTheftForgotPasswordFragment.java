/*
 * Shows the steps for recovering or resetting the lock password, reading them from a string
 * resource and rendering them as HTML in a single text view.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;

/**
 * Shows the instructions on how to retrieve/reset the password used for locking.
 *
 */
public class AntiTheftForgotPasswordFragment extends BaseFragment
{
    private TextView instructionText;

    public AntiTheftForgotPasswordFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_anti_theft_forgot_password, null, false);
        // Views must be bound first, since showInstructionText writes into instructionText.
        bindViews(view);
        showInstructionText();

        return view;
    }

    /*
     * Binds the views.
     */
    private void bindViews(View view)
    {
        instructionText = (TextView) view.findViewById(R.id.txv_instruction1);
    }

    /*
     * Shows the instructions for this fragment.
     */
    private void showInstructionText()
    {
        String text = getResources().getString(R.string.anti_theft_forgot_password_instruction1);
        // Html.fromHtml turns markup in the resource text into styled text instead of showing the
        // tags literally.
        instructionText.setText(Html.fromHtml(text));
    }
}
