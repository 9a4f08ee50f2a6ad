/*
 * Alert screen whose subtitle is filled in with the brand name. Its understand button opens
 * AntiTheftOptionsActivity and then finishes, so pressing back from the options doesn't return to
 * this alert.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftHomeSelectorAlertActivity extends BaseActionBarActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_theft_home_selector_alert);

        Button button = (Button) findViewById(R.id.understand_button);

        TextView subtitle = (TextView)findViewById(R.id.anti_theft_home_alert_subtitle);

        // The subtitle string takes the brand name as its format argument.
        subtitle.setText(getString(R.string.anti_theft_launch_subtitle, getString(R.string.brand_name)));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent antiTheftOptionIntent = new Intent(
                        AntiTheftHomeSelectorAlertActivity.this, AntiTheftOptionsActivity.class);
                startActivity(antiTheftOptionIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
