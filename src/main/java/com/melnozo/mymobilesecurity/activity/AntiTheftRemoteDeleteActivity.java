/*
 * Shows the remote-delete layout inside the side-menu frame and switches the dashboard menu icon
 * to the white variant.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftRemoteDeleteActivity extends BaseSideMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_anti_theft_remote_delete);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // change drag menu icon as anti theft navigation screen
        MenuItem dashboardMenuItem = menu.findItem(R.id.action_open_dashboard);
        // Set in onPrepareOptionsMenu, so the icon is applied again each time the menu is
        // prepared.
        dashboardMenuItem.setIcon(R.drawable.menu_white);

        return super.onPrepareOptionsMenu(menu);
    }
}
