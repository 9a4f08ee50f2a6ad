/*
 * Demonstrates remote lock. The demo button opens an info dialog; OK in that dialog locks the
 * device through the anti-theft controller and starts an 11-second countdown, and the countdown
 * unlocks the device when it finishes. Each tick writes the remaining seconds to the log, and
 * Cancel only dismisses the dialog. The countDownTimer field is shared between startCountDown and
 * the timer's own onFinish, which clears it.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.fragment.AntiTheftLockInfoDialogFragment;

public class AntiTheftRemoteLockDeviceActivity extends BaseSideMenuActivity implements AntiTheftLockInfoDialogFragment.Callback {
    public Button lockDemoButton;
    public LockCountDownTimer countDownTimer;
    /**
     * Set by showLockInfoDialog, and null before the dialog has first been shown.
     */
    public AntiTheftLockInfoDialogFragment lockInfoDialog;
    public AntiTheftController antiTheftController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainView(R.layout.activity_anti_theft_remote_device_lock);

        antiTheftController = AntiTheftController.getInstance(this);

        lockDemoButton = findViewById(R.id.btn_lock_demo);
        lockDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showLockInfoDialog();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // change drag menu icon as anti theft navigation screen
        MenuItem dashboardMenuItem = menu.findItem(R.id.action_open_dashboard);
        dashboardMenuItem.setIcon(R.drawable.menu_white);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onInfoDialogCancelButtonClick() {
        // Close dialog
        if (lockInfoDialog != null) {
            lockInfoDialog.dismiss();
        }
    }

    @Override
    public void onInfoDialogOKButtonClick() {
        LogController.log("[LockDemo] lockDeviceWithoutResult");
        // The lock is applied before the countdown starts, so the timer's finish always follows a
        // lock made here.
        antiTheftController.lockDeviceWithoutResult(false);
        startCountDown();
    }

    //------DIALOG--------------------------------------------------
    public final void showLockInfoDialog() {
        // create dialog
        FragmentManager fragmentManager = getSupportFragmentManager();
        lockInfoDialog = new AntiTheftLockInfoDialogFragment();
        lockInfoDialog.show(fragmentManager, null);
    }

    //------DEVICE LOCK DEMO----------------------------------------
    public final void startCountDown() {
        // A running timer is cancelled first, so pressing OK again leaves only one timer that will
        // unlock.
        if ((countDownTimer != null)) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // 11000 ms in total with a 1000 ms tick interval, after which onFinish runs the unlock.
        countDownTimer = new LockCountDownTimer(11000, 1000);
        countDownTimer.start();
    }

    /**
     * An inner class, so it can reach the activity's countDownTimer and antiTheftController.
     */
    public class LockCountDownTimer extends CountDownTimer {
        public LockCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            try {
                countDownTimer.cancel();
                // Clearing the field lets a later startCountDown see that no timer is running.
                countDownTimer = null;

                antiTheftController.unlock();

                LogController.log("[LockDemo] unlockDeviceDemo");
            } catch (Exception e) {
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Integer division truncates, so 10500 ms left is logged as 10 seconds.
                int secondsRemaining = (int) (millisUntilFinished / 1000);

                LogController.log("[LockDemo] secondsRemaining: " + secondsRemaining);

            } catch (Exception e) {
            }
        }
    }
}
