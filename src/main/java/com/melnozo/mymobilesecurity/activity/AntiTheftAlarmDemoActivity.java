package com.melnozo.mymobilesecurity.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftAlarmDemoFragment;

public class AntiTheftAlarmDemoActivity extends BaseActionBarActivity implements AntiTheftAlarmDemoFragment.Callback {

    public AudioManager audioManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_theft_alarm_demo);
        getSupportActionBar().hide();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * Volume keys change the alarm stream instead of the default stream and show the volume UI.
     * Returning true consumes the key. Other keys go to super, so Back still closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
            default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onOKButtonClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
