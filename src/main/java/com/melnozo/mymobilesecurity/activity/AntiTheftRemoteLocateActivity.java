/*
 * Runs a remote-locate demo. The fragment's demo callback shows a progress bar and runs a single
 * lookup through the inner MyLocationTracking subclass. When a location arrives, the subclass
 * opens it in the maps app and hides the bar; when none can be obtained, it only hides the bar.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.telnolin.android.theftprotection.IkarusLocationTracking;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftRemoteLocateFragment;

public class AntiTheftRemoteLocateActivity extends BaseSideMenuActivity implements AntiTheftRemoteLocateFragment.Callback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_anti_theft_remote_locate);
    }

    /**
     * Starts a one-off location lookup and shows the progress bar until a location arrives or
     * none can be had.
     */
    @Override
    public void onDemoClicked() {
        // Shown before run, which may already answer.
        View progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        // The tracker is not stored in a field; only its callbacks lead back to this activity.
        IkarusLocationTracking locationTracking = new MyLocationTracking(this);
        locationTracking.run();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // change drag menu icon as anti theft navigation screen
        MenuItem dashboardMenuItem = menu.findItem(R.id.action_open_dashboard);
        dashboardMenuItem.setIcon(R.drawable.menu_white);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A non-static inner class, so its callbacks can call the activity's startActivity and
     * findViewById directly.
     */
    public class MyLocationTracking extends IkarusLocationTracking {
        public MyLocationTracking(Context activityContext) {
            super(activityContext);
        }

        @Override
        public void onLocationInformationAvailable(Location location) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The map URL built from the location is bound to the maps app's activity by explicit
            // package and class name, so the intent targets that app alone.
            intent.setData(Uri.parse(IkarusLocationTracking.getGoogleMapsAddress("com", location)));
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);

            View progressBar = findViewById(R.id.progress_bar);
            // The bar is hidden only after the map has been launched.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLocationCannotBeObtained() {
            View progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Does nothing, so the progress bar is left as it is.
         */
        @Override
        public void onPermissionNotAvailable(String permission) {
        }
    }
}
