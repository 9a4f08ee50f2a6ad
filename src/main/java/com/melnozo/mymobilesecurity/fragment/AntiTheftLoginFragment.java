/*
 * Shows the password prompt that guards the anti-theft settings and passes each outcome to the
 * host activity through Callback. onAttach stores the host as the callback and copies its
 * selectedLayout value. onCreateView then uses that value to pick one of two layouts, finds the
 * views and wires the listeners. The OK handler asks AntiTheftController whether the trimmed input
 * is the right password. A match calls onOKButtonClick, while a mismatch marks the field with an
 * error and keeps the user on the screen.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.AntiTheftLoginActivity;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;

public class AntiTheftLoginFragment extends BaseFragment
{
    private EditText passwordInput;
    private Button okButton;
    private Button cancelButton;
    private TextView forgotPasswordView;
    private Callback callback;
    /**
     * Read only once, in onAttach, so the host must set its selectedLayout before the fragment
     * attaches. A later change on the host does not reach this fragment.
     */
    private int layoutStyle;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host that doesn't implement Callback fails here at attach, with a message naming its
        // class and the interface, rather than at the first click.
        if (!(activity instanceof Callback))
        {
            throw new RuntimeException(
                    activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), Callback.class.getName()));
        }

        callback = (Callback) activity;
        // The host must also be an AntiTheftLoginActivity, because this cast throws for any other
        // Callback host.
        layoutStyle = ((AntiTheftLoginActivity) getActivity()).selectedLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView;

        // 1 selects the dark layout
        if(layoutStyle == AntiTheftLoginActivity.LAYOUT_SETTING){
            rootView = inflater.inflate(R.layout.fragment_anti_theft_login_dark, null, false);
        }
        else {
            rootView = inflater.inflate(R.layout.fragment_anti_theft_login, null, false);

        }

        initViews(rootView);
        setListeners();
        return rootView;
    }

    private void initViews(View root)
    {
        this.passwordInput = (EditText) root.findViewById(R.id.enter_anti_theft_password);
        this.okButton = (Button) root.findViewById(R.id.ok_button);
        this.cancelButton = (Button) root.findViewById(R.id.cancel_button);
        this.forgotPasswordView = (TextView) root.findViewById(R.id.forgot_password);
        // ORing keeps the view's existing paint flags and only adds the underline.
        this.forgotPasswordView.setPaintFlags(forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void setListeners()
    {
        this.cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.onCancelButtonClick();
            }
        });

        this.okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leading and trailing spaces are dropped before the check, so " abc " is checked
                // as "abc".
                String enteredPassword = passwordInput.getText().toString().trim();
                if (AntiTheftController.getInstance(getActivity()).checkPassword(enteredPassword))
                {
                    callback.onOKButtonClick();
                }
                else {
                    // The typed text is left in place and only the error marker is shown, so the
                    // user can correct it and press OK again.
                    passwordInput.setError(getResources().getString(R.string.enter_valid_password));
                }

            }
        });

        this.forgotPasswordView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.onForgotPasswordClick();
            }
        });
    }

    public interface Callback
    {
        void onForgotPasswordClick();

        void onOKButtonClick();

        void onCancelButtonClick();
    }
}
