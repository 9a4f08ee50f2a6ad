/*
 * Shows the anti-theft SIM-change screen inside the side-menu layout and moves to the SIM-change
 * SMS editor when the fragment reports an edit-message click.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftSimChangeFragment;

public class AntiTheftSimChangeActivity extends BaseSideMenuActivity implements AntiTheftSimChangeFragment.Callback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setMainView(R.layout.activity_anti_theft_sim_change);

    }

    @Override
    public void onEditMessageClick() {
        Intent simChangeSMSActivityIntent = new Intent(this, AntiTheftSimCardChangeSMSActivity.class);
        startActivity(simChangeSMSActivityIntent);

        // Finishing here removes this screen from the back stack, so leaving the SMS editor does
        // not return to it.
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Gives the dashboard action the white icon before the base class prepares the rest of the
        // menu.
        MenuItem dashboardMenuItem = menu.findItem(R.id.action_open_dashboard);
        dashboardMenuItem.setIcon(R.drawable.menu_white);

        return super.onPrepareOptionsMenu(menu);
    }
}
