/*
 * Common base for the app's activities: it routes view inflation through ViewPump by wrapping the
 * base context. On creation it either closes after a stop request, showing a toast, or hands
 * startup back to SplashActivity when the preferences mark the app as recreated. Subclasses can
 * read generalPreferences once super.onCreate has returned.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 *  Base activity holding common functionality across all activities
 */
public abstract class BaseActivity extends AppCompatActivity {

    public GeneralPreferencesHelper generalPreferences;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AntivirusPreferencesHelper.getInstance(this).shouldStopApp()) {
            Toast.makeText(this, R.string.error_initialize_ikarus, Toast.LENGTH_SHORT).show();
            AntivirusPreferencesHelper.getInstance(this).stopApp(
                    false);
            finish();
        }
        generalPreferences = GeneralPreferencesHelper.getInstance(this);
        if(generalPreferences.isAppRecreated()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }
}
