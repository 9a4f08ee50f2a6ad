/*
 * Fills the anti-theft lock screen provided by the library's InformationActivity: getLayoutId
 * supplies the layout, and doOnCreate sets up fonts and shows the owner's name and reporting
 * number from the anti-theft preferences. The click handlers take a View, as layout onClick
 * attributes require; unlock and enter password both lead to the password screen, and emergency
 * call opens the emergency dialer.
 */
package com.melnozo.mymobilesecurity.activity;

import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.TextView;

import com.telnolin.android.theftprotection.IkarusDeviceLocker;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * Lock screen showing the owner's name and reporting number.
 * <p>
 * The user can make an emergency call, enter the password, or unlock.
 * </p>
 */
public final class DeviceLockerInformationActivity extends IkarusDeviceLocker.InformationActivity {

    //Views
    public TextView textName;
    public TextView textReportingPhone;

    @Override
    public void doOnCreate() {
        super.doOnCreate();
        // ViewPump.init sets a process-wide instance, so this Calligraphy font setup also applies
        // to inflation through ViewPumpContextWrapper, as used by BaseActivity.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/DINPro-Regular.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        AntiThiefPreferencesHelper prefs = AntiThiefPreferencesHelper.getInstance(this);

        // Interface components
        textName = (TextView) findViewById(R.id.text_name);
        textReportingPhone = (TextView) findViewById(R.id.text_reporting_phone);

        // Views contents
        textName.setText(prefs.getName());
        // The stored reporting number is formatted for display before being shown.
        textReportingPhone.setText(PhoneNumberUtils.formatNumber(prefs.getReportingNumber()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_lock_screen;
    }

    public void onEmergencyCallClicked(View v)
    {
        launchEmergencyDialer();
    }

    public void onEnterPasswordClicked(View v)
    {
        forwardToPasswordScreen();
    }

    public void onUnlockClicked(View v)
    {
        forwardToPasswordScreen();
    }
}
