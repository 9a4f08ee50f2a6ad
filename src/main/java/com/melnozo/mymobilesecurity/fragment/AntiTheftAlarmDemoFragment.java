/*
 * Plays a demo of the anti-theft alarm. When its view is created, it loads an alarm clip from the
 * app assets, raises the alarm stream to full volume, starts playback and runs an eleven-second
 * on-screen countdown. The alarm ends when the user types any non-blank text and presses OK, or
 * when the countdown runs out. Both paths stop the player, cancel the timer and call the hosting
 * activity through Callback. The timer and player fields are shared by the click listener, the
 * inner timer class and onDestroyView.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import java.io.IOException;

/**
 * This fragment demo's the alarm in anti theft mode.
 *
 */
public class AntiTheftAlarmDemoFragment extends BaseFragment
{
    /**
     * Set in onCreateView through startAlarmSound, stopped on OK or at the end of the countdown,
     * and released in onDestroyView.
     */
    private Button okButton;
    private MediaPlayer alarmPlayer;
    private EditText passwordInput;
    /**
     * Host activity, set in onAttach. Both the OK path and the countdown's finish path report
     * through it.
     */
    private AntiTheftAlarmDemoFragment.Callback callback;
    /**
     * Non-null only while the countdown runs. Every path that cancels it also sets it to null, so
     * later cleanup skips it.
     */
    private AlarmCountdownTimer countDownTimer;
    private TextView secondsText;
    private AudioManager audioManager;

    /*
     * Fragment interface that provides communication to the activity.
     */
    public interface Callback
    {
        public void onOKButtonClick();
    }

    public AntiTheftAlarmDemoFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The host must implement Callback. Otherwise attaching fails at once with a
        // RuntimeException whose message names the activity and the interface.
        if (!(activity instanceof AntiTheftAlarmDemoFragment.Callback))
        {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), AntiTheftAlarmDemoFragment.Callback.class.getName()));
        }

        callback = (AntiTheftAlarmDemoFragment.Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_anti_theft_alarm_demo, null, false);
        // bindViews must run before setOkButtonListener, which attaches to okButton and reads
        // passwordInput.
        bindViews(view);
        setOkButtonListener();

        // The descriptor is handed to startAlarmSound, which closes it once the player has taken
        // the data source.
        AssetFileDescriptor sound = getAlarmSoundFile();
        startAlarmSound(getActivity(), sound);
        startCountdown();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The player and the timer end with the view that started them.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // alarmPlayer is non-null here because startAlarmSound assigns it before its try block.
        alarmPlayer.release();
    }

    /*
     * Binds the views.
     */
    private void bindViews(View view)
    {
        okButton = (Button) view.findViewById(R.id.ok_button);
        passwordInput = (EditText) view.findViewById(R.id.enter_anti_theft_password_demo);
        secondsText = (TextView) view.findViewById(R.id.lock_mode_seconds);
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
                // The input is trimmed, so text of only spaces counts as empty and the click does
                // nothing. No other check is made: any non-blank text ends the demo.
                String enteredPassword = passwordInput.getText().toString().trim();

                if (enteredPassword.length() > 0)
                {
                    alarmPlayer.stop();

                    if (countDownTimer != null)
                    {
                        countDownTimer.cancel();
                        // Nulling the timer makes onDestroyView skip a second cancel.
                        countDownTimer = null;
                    }

                    callback.onOKButtonClick();
                }
            }
        });
    }

    /*
     * Starts the alarm sound.
     */
    private void startAlarmSound(Context context, AssetFileDescriptor descriptor)
    {
        // Created before the try, so the field is set even if loading the clip fails.
        alarmPlayer = new MediaPlayer();

        // Any IOException from loading or preparing is swallowed. The player is then left
        // unstarted and the demo stays silent while the countdown still runs.
        try
        {
            alarmPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());

            // The file descriptor may be closed as soon as setDataSource returns.
            descriptor.close();

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Raises the alarm stream to its maximum level. Flags 0 means no volume panel or sound
            // accompanies the change. The level is a device-wide setting and is not restored here.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

            // The stream type must be set before prepare to take effect, so playback goes through
            // the alarm stream just raised.
            alarmPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            alarmPlayer.prepare();
            alarmPlayer.start();
        }
        catch (IOException e)
        {
        }
    }

    /*
     * Returns the file used as the alarm sound.
     */
    public AssetFileDescriptor getAlarmSoundFile()
    {
        AssetFileDescriptor descriptor = null;

        try
        {
            // Returns null if the asset cannot be opened; the failure is only printed.
            descriptor = getActivity().getAssets().openFd("mp3/alarm.mp3");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return descriptor;
    }

    /*
     * Starts the countdown.
     */
    private void startCountdown()
    {
        // Runs 11000 ms in total, with a tick every 1000 ms.
        countDownTimer = new AlarmCountdownTimer(11000, 1000);
        countDownTimer.start();
    }

    /*
     * Countdown class which updates the UI with timer for the lock mode.
     */
    public class AlarmCountdownTimer extends CountDownTimer
    {
        public AlarmCountdownTimer(long millisInFuture, long countDownInterval)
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
                LogController.log("Error in onTick() - " + e.getMessage());
            }
        }

        @Override
        public void onFinish()
        {
            try
            {
                // Cancelled and nulled as on the OK path, so onDestroyView finds no timer.
                countDownTimer.cancel();
                countDownTimer = null;

                alarmPlayer.stop();

                // Running out of time reports to the activity the same way an OK press does, so
                // the host cannot tell the two apart.
                callback.onOKButtonClick();
            }
            catch (Exception e)
            {
                LogController.log("Error in onFinish() - " + e.getMessage());
            }
        }
    }
}
