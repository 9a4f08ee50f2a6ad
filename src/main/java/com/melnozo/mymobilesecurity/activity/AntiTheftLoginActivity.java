/*
 * Acts as the entry point to the anti-theft screens. The intent's layout-style extra chooses
 * between the main flow and the settings flow, and the settings flow also switches to a dark
 * overlay theme. The embedded login fragment reports cancel, forgot-password and OK through its
 * callback. OK leads to the reporting-number screen when no number is saved, and otherwise to the
 * options or settings screen for the chosen flow; every route closes this activity.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftLoginFragment;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;

public class AntiTheftLoginActivity extends BaseSideMenuActivity implements AntiTheftLoginFragment.Callback {
    public static final String LAYOUT_STYLE = "layout_style";
    public static final int LAYOUT_MAIN = 0;
    public static final int LAYOUT_SETTING = 1;

    public int selectedLayout = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A missing extra gives -1, which matches neither constant, so selectedLayout stays -1 and
        // onOKButtonClick later takes its settings branch.
        int layoutStyle = getIntent().getIntExtra(LAYOUT_STYLE, -1);

        if (layoutStyle == LAYOUT_MAIN) {
            selectedLayout = LAYOUT_MAIN;
        } else if (layoutStyle == LAYOUT_SETTING) {
            // The theme is set before super.onCreate inflates any views, because a theme set
            // afterwards would not affect them.
            setTheme(R.style.MMSTheme_Dark_Overlay);
            selectedLayout = LAYOUT_SETTING;
        }

        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_anti_theft_login);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Avoid drag menu over full screen overlay screen
        if (selectedLayout != LAYOUT_SETTING) {
            return super.onCreateOptionsMenu(menu);
        } else {
            return false;
        }
    }

    @Override
    public void onCancelButtonClick() {
        // Cancel anti theft option screen
        finish();
    }

    @Override
    public void onForgotPasswordClick() {
        // Forgot password
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.url_forgot_password)));
        startActivity(browserIntent);
    }

    @Override
    public void onOKButtonClick() {
        // A saved reporting number is the condition for skipping straight past the number-entry
        // screen.
        if (AntiThiefPreferencesHelper.getInstance(this).isReportingNumberSaved()) {

            // Any value other than LAYOUT_MAIN, including the unset -1, opens the settings screen.
            if (selectedLayout == LAYOUT_MAIN) {
                startActivity(new Intent(this, AntiTheftOptionsActivity.class));
            } else {
                startActivity(new Intent(this, AntiTheftOptionsSettingActivity.class));
            }
            finish();
        } else {
            startActivity(new Intent(this, AntiTheftReportingNumberActivity.class));
            finish();
        }
    }
}
