/*
 * Shows the anti-theft password prompt for uninstalling and forwards its three buttons to the
 * hosting activity through Callback. onAttach takes the activity as the callback, onCreateView
 * binds the views and then wires the listeners. The OK button only reaches the callback after
 * AntiTheftController accepts the entered password.
 */
package com.melnozo.mymobilesecurity.uninstall;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.fragment.BaseFragment;

public class UninstallMAPFragment extends BaseFragment {
    public Callback callback;
    @BindView(R.id.ok_button)
    public Button mButtonOK;
    @BindView(R.id.cancel_button)
    public Button mButtonCancel;
    @BindView(R.id.forgot_password)
    public TextView mForgotPassword;
    @BindView(R.id.enter_anti_theft_password)
    public EditText mEnterAntiTheftPassword;

    /**
     * Static accessor the anonymous listeners use to reach the callback set in onAttach.
     */
    public static Callback getCallback(UninstallMAPFragment uninstallMAPFragment) {
        return uninstallMAPFragment.callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_uninstall_map, container, false);
        // Binding must happen before bindListeners, since the view fields stay null until then.
        ButterKnife.bind(this, rootView);
        mForgotPassword.setPaintFlags(mForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        bindListeners();
        return rootView;
    }

/* LIFE CYCLE  */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Callback fails fast here with a message naming the
        // activity and the interface.
        if (getActivity() instanceof Callback) {
            callback = (UninstallMAPFragment.Callback) getActivity();
        } else {
            throw new RuntimeException(context.getString(R.string.call_back_must_implement,
                    getActivity().getLocalClassName(), Callback.class.getName()));
        }
    }

    public final void bindListeners() {
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallback(UninstallMAPFragment.this).onCancelButtonClick();
            }
        });
        mButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leading and trailing spaces are trimmed before checking, so " 1234 " is checked
                // as "1234".
                String inputPassword = mEnterAntiTheftPassword.getText().toString().trim();
                AntiTheftController antiTheftController = AntiTheftController.getInstance(getActivity());
                if (antiTheftController.checkPassword(inputPassword)) {
                    getCallback(UninstallMAPFragment.this).onOKButtonClick();
                } else {
                    // A wrong password stays on this screen and shows an error on the field;
                    // nothing is uninstalled.
                    mEnterAntiTheftPassword.setError(getResources().getString(R.string.enter_valid_password));
                }
            }
        });
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallback(UninstallMAPFragment.this).onForgotPasswordClick();
            }
        });
    }

    /**
     * Implemented by the hosting activity; each method matches one button or link on this screen.
     */
    public interface Callback {
        void onCancelButtonClick();

        void onOKButtonClick();

        void onForgotPasswordClick();
    }
}
