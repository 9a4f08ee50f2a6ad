/*
 * Gives side-menu screens a shared frame. onCreate sets the drawer layout and keeps its drawer and
 * main view, and subclasses then add their own content with setMainView. The action bar item
 * toggles the panel at the end edge. The panel's DashboardSettingFragment reports clicks through
 * Callback, and every choice goes through openFromMenu, which closes the panel before starting the
 * next screen. Share and rate both build the store link from this app's package name.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.DashboardSettingFragment;
import com.melnozo.mymobilesecurity.intent.SettingMenuIntent;
import com.melnozo.mymobilesecurity.utils.Helper;

/**
 * Base class for activities with the side menu. The screen's own layout goes into the main view
 * beside the menu panel, and the action bar's menu item opens and closes the panel.
 */
public abstract class BaseSideMenuActivity extends BaseActionBarActivity implements DashboardSettingFragment.Callback {

    /**
     * Set in onCreate. The menu handlers and openFromMenu use it, so they need onCreate to have
     * run.
     */
    public DrawerLayout drawerLayout;
    public ViewGroup mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_side_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mainView = (ViewGroup) findViewById(R.id.main_view);
    }

    /**
     * Used by subclasses in place of setContentView: the layout is inflated into the main view.
     */
    public void setMainView(int layoutResId) {
        // attachToRoot is true, so the views are added to mainView. Call it after super.onCreate,
        // once mainView is set.
        getLayoutInflater().inflate(layoutResId, mainView, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.side_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_open_dashboard) {
            // The panel sits at the end edge, so END must match the drawer's gravity in the
            // layout.
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            } else {
                drawerLayout.openDrawer(GravityCompat.END);
            }
            return true;
        }
        // The up arrow that BaseActionBarActivity shows closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onYourAccountClick() {
        openFromMenu(new Intent(this, YourAccountActivity.class));
    }

    @Override
    public void onSettingClick() {
        openFromMenu(new SettingMenuIntent(this));
    }

    @Override
    public void onHelpClick() {
        openFromMenu(new Intent(this, HelpActivity.class));
    }

    @Override
    public void onShareClick() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The text is formatted with the brand name and the store link for this package.
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, getString(R.string.brand_name),
                getString(R.string.store_url, getPackageName())));
        openFromMenu(Intent.createChooser(share, getString(R.string.share_app)));
    }

    /**
     * Opens the app's store page; nothing happens when no app on the device can show it.
     */
    @Override
    public void onRateAppClick() {
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.store_url, getPackageName())));
        // Checked first because startActivity throws ActivityNotFoundException when no app can
        // handle the intent.
        if (Helper.isIntentAvailable(this, rate)) {
            openFromMenu(rate);
        }
    }

    /**
     * The panel is closed first, so it is not left open when the user comes back.
     */
    public final void openFromMenu(Intent intent) {
        drawerLayout.closeDrawer(GravityCompat.END);
        startActivity(intent);
    }
}
