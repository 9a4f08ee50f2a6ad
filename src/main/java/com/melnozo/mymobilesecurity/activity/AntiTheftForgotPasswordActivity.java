/*
 * Shows the forgot-password layout in one of two styles, chosen by the LAYOUT_STYLE extra.
 * LAYOUT_SETTING gives the dark overlay theme and no options menu. Any other value, or no extra at
 * all (read as -1), keeps the default look.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;
import android.view.Menu;

import com.melnozo.mymobilesecurity.R;

@Deprecated
public class AntiTheftForgotPasswordActivity extends BaseSideMenuActivity {
    public static final String LAYOUT_STYLE = "layout_style";
    public static final int LAYOUT_MAIN = 0;
    public static final int LAYOUT_SETTING = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views are built with it.
        if (getIntent().getIntExtra(LAYOUT_STYLE, -1) == LAYOUT_SETTING) {
            setTheme(R.style.MMSTheme_Dark_Overlay);
        }
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_anti_theft_forgot_password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getIntExtra(LAYOUT_STYLE, -1) == LAYOUT_SETTING) {
            return false;
        }
        return super.onCreateOptionsMenu(menu);
    }

}
