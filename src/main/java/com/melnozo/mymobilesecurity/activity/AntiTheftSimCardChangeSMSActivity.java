/*
 * Shows the SIM-change SMS layout; the fragment's OK callback simply closes the screen.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftSimCardChangeSMSFragment;

public class AntiTheftSimCardChangeSMSActivity extends BaseActivity implements AntiTheftSimCardChangeSMSFragment.Callback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_theft_sim_card_change_sms);
    }

    @Override
    public void onOKButtonClick() {
        finish();
    }
}
