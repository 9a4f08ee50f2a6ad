/*
 * Demonstrates the anti-theft lock screen without sound: an eleven-second countdown and a password
 * field. Pressing OK with any non-blank text, or letting the countdown reach its end, cancels the
 * timer and calls the hosting activity through Callback. The timer field is shared by the click
 * listener, the inner timer class and onDestroyView, and is set to null whenever it is cancelled.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.LogController;

/**
 * Demo fragment used to show the display of the lock mode when phone is locked.
 *
 */
public class AntiTheftLockDemoFragment extends BaseFragment
{
    private Button okButton;
    private EditText passwordInput;
    /**
     * Host activity, assigned in onAttach and called from both the OK and the timeout paths.
     */
    private AntiTheftLockDemoFragment.Callback callback;
    private LockCountdownTimer countDownTimer;
    private TextView secondsText;

    /*
     * Fragment interface that provides communication to the activity.
     */
    public interface Callback
    {
        public void onOKButtonClick();
    }

    public AntiTheftLockDemoFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Attaching fails with a RuntimeException naming the activity and this Callback if the
        // activity does not implement it.
        if (!(activity instanceof AntiTheftLockDemoFragment.Callback))
        {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), AntiTheftLockDemoFragment.Callback.class.getName()));
        }

        callback = (AntiTheftLockDemoFragment.Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_anti_theft_lock_demo, null, false);

        // Views are bound before the listener is set and before the timer starts, because both use
        // these fields.
        bindViews(view);
        setOkButtonListener();
        startCountdown();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The timer ends with the view that started it.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /*
     * Binds the views.
     */
    private void bindViews(View view)
    {
        okButton = (Button) view.findViewById(R.id.ok_button);
        secondsText = (TextView) view.findViewById(R.id.lock_mode_seconds);
        passwordInput = (EditText) view.findViewById(R.id.enter_anti_theft_password_demo);
    }

    /*
     * Set up the listener for the ok button.
     */
    private void setOkButtonListener()
    {
        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String enteredPassword = passwordInput.getText().toString().trim();

                // After trim, a case-insensitive compare with "" is only an emptiness test. Blank
                // input is ignored, and the text is never checked against a stored password.
                if (!enteredPassword.equalsIgnoreCase(""))
                {
                    if (countDownTimer != null)
                    {
                        countDownTimer.cancel();
                        // Nulling it lets onDestroyView skip the timer.
                        countDownTimer = null;
                    }

                    callback.onOKButtonClick();
                }
            }
        });
    }

    /*
     * Starts the countdown.
     */
    private void startCountdown()
    {
        // Runs 11000 ms in total, with a tick every 1000 ms.
        countDownTimer = new LockCountdownTimer(11000, 1000);
        countDownTimer.start();
    }

    /*
     * Countdown class which updates the UI with timer for the lock mode.
     */
    public class LockCountdownTimer extends CountDownTimer
    {
        public LockCountdownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        /**
         * @param millisUntilFinished
         *            The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished)
        {
            try
            {
                // Truncating division, so 9700 ms left shows 9.
                int seconds = (int) (millisUntilFinished / 1000);
                secondsText.setText("" + seconds);
            }
            catch (Exception e)
            {
                // Any error while updating the text is logged instead of thrown, and the countdown
                // continues.
                LogController.log("Error in onTick() - " + e.getMessage());
            }
        }

        @Override
        public void onFinish()
        {
            try
            {
                // Cancelling and nulling the finished timer keeps onDestroyView from acting on it.
                countDownTimer.cancel();
                countDownTimer = null;
                // Timing out reports to the activity exactly like an OK press.
                callback.onOKButtonClick();
            }
            catch (Exception e)
            {
                LogController.log("Error in onFinish() - " + e.getMessage());
            }
        }
    }
}
