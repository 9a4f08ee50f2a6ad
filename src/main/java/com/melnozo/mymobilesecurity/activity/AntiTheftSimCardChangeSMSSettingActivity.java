/*
 * Hosts the SIM-change SMS settings screen from its layout and closes itself once the embedded
 * fragment reports an OK click through its Callback interface.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftSimCardChangeSMSFragment;

public class AntiTheftSimCardChangeSMSSettingActivity extends BaseActivity implements AntiTheftSimCardChangeSMSFragment.Callback{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_theft_sim_card_change_sms_setting);
    }

    @Override
    public void onOKButtonClick() {
        finish();
    }
}
