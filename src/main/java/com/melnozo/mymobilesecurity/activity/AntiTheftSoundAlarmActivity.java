/*
 * Presents the anti-theft sound-alarm screen, where the demo button opens an info dialog whose
 * buttons come back here through AntiTheftAlarmInfoDialogFragment.Callback. Cancel dismisses the
 * dialog and stays on this screen, while OK opens the alarm demo screen and finishes this one. The
 * most recently shown dialog is kept in infoDialogFragment so the cancel handler can dismiss it.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftAlarmInfoDialogFragment;

public class AntiTheftSoundAlarmActivity extends BaseSideMenuActivity
        implements AntiTheftAlarmInfoDialogFragment.Callback {
    /**
     * Holds the dialog from the latest showInfoDialog call and stays null until the first click,
     * which is why the cancel handler checks it.
     */
    public AntiTheftAlarmInfoDialogFragment infoDialogFragment;
    public Button demoButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setMainView(R.layout.activity_anti_theft_sound_alarm);
        demoButton = (Button) findViewById(R.id.btn_alarm_demo);
        demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });
    }

    @Override
    public void onInfoDialogCancelButtonClick() {
        if (infoDialogFragment != null)
            infoDialogFragment.dismiss();
    }

    @Override
    public void onInfoDialogOKButtonClick() {
        Intent demoActivityIntent = new Intent(this, AntiTheftAlarmDemoActivity.class);
        startActivity(demoActivityIntent);

        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem dashboardMenuItem = menu.findItem(R.id.action_open_dashboard);
        dashboardMenuItem.setIcon(R.drawable.menu_white);

        return super.onPrepareOptionsMenu(menu);
    }

    public final void showInfoDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // A new fragment is created on every call and replaces the stored reference; it is shown
        // without a tag.
        infoDialogFragment = new AntiTheftAlarmInfoDialogFragment();
        infoDialogFragment.show(fragmentManager, null);
    }
}
