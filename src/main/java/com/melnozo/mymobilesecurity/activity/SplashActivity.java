/*
 * Shows the splash layout, sends tracking events, then waits 2000 ms on a Handler before choosing
 * where to go. If there is no product order ID, it opens the activation screen for a result with
 * request code 1. It passes either the pending referral order ID or a serial string chosen by a
 * build resource. When activation returns RESULT_OK, onActivityResult clears the referral ID and
 * routes through buildNextIntent. If a product order exists, it routes through buildNextIntent at
 * once. The preference helpers and the controller are set in onCreate before the delayed runnable,
 * which reads them, is posted.
 */
package com.melnozo.mymobilesecurity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.analytics.AnalyticsUtils;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.intent.ActivationIntent;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;

public class SplashActivity extends Activity {

    /**
     * Singletons fetched in onCreate; startDelayRunnable and buildNextIntent dereference them, so
     * they must be assigned before the Handler post.
     */
    public AntiThiefPreferencesHelper mAntiThiefPreferencesHelper;

    public GeneralPreferencesHelper mGeneralPreferences;

    public LicensePreferencesHelper mLicensePreferences;

    public AntiTheftController mAntiTheftController;

    /**
     * Created in onCreate; onDestroy uses the same instance to drop the pending start runnable.
     */
    public Handler handler;

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Runs once on the main thread after the delay set in onCreate, and either hands off to
     * activation for a result or starts the next screen itself.
     */
    public Runnable startDelayRunnable = new Runnable() {
        @Override
        public void run() {
            String productOrderId = mLicensePreferences.getProductOrderId();
            String referralOrderId = mLicensePreferences.getReferralOrderId();
            // A pending referral order is activated first; without any order, a free or empty serial is used
            if (productOrderId == null && referralOrderId != null) {
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(ActivationIntent.getActivityIntent(SplashActivity.this, referralOrderId), 1);
            } else if (productOrderId == null) {
                // The R.bool.is_production resource chooses which of the two serial strings the
                // activation screen receives.
                if (getResources().getBoolean(R.bool.is_production))
                    startActivityForResult(ActivationIntent.getActivityIntent(SplashActivity.this, "FREESERIAL"), 1);
                else
                    startActivityForResult(ActivationIntent.getActivityIntent(SplashActivity.this, ""), 1);
            } else {
                startActivity(resolveStartIntent(SplashActivity.this));
                // Finishing right after the start keeps this splash out of the back stack.
                SplashActivity.this.finish();
            }
        }
    };

    /**
     * Static entry point that only delegates to the given instance's buildNextIntent.
     */
    public static Intent resolveStartIntent(SplashActivity splashActivity) {
        return splashActivity.buildNextIntent();
    }

    /**
     * Routing, e.g. EULA accepted, not updated from phase one, password set but no reporting
     * number saved → RegisterActivity; with both present → DashboardActivity; EULA not accepted →
     * LicenseAgreementActivity regardless of the rest.
     */
    public final Intent buildNextIntent() {
        if (mLicensePreferences.isEULAAccepted()) {
            if (GeneralPreferencesHelper.getInstance(SplashActivity.this).isUpdatedFromPhaseONE()) {
                return new Intent(SplashActivity.this, DashboardActivity.class);
            } else {
                if (mAntiTheftController.hasPassword() && mAntiThiefPreferencesHelper.isReportingNumberSaved()) {
                    return new Intent(SplashActivity.this, DashboardActivity.class);
                } else {
                    return new Intent(SplashActivity.this, RegisterActivity.class);
                }
            }
        } else {
            return new Intent(SplashActivity.this, LicenseAgreementActivity.class);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Reset the current order ID for referral code
                mLicensePreferences.setReferralOrderId(null);
                startActivity(buildNextIntent());
            }
            // Finishes for any result code, so a cancelled activation closes the splash without
            // opening another screen.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        Context context = getApplicationContext();


        //Send app tracking event
        AnalyticsUtils.sendTracking(context);

        mAntiTheftController = AntiTheftController.getInstance(context);

        mAntiThiefPreferencesHelper = AntiThiefPreferencesHelper.getInstance(context);
        mGeneralPreferences = GeneralPreferencesHelper.getInstance(context);
        mLicensePreferences = LicensePreferencesHelper.getInstance(context);

        // Cleared on every creation of this entry screen.
        mGeneralPreferences.setAppRecreated(false);

        AnalyticsUtils.trackEvent(SplashActivity.this, AnalyticsUtils.Events.APP_OPEN);

        handler = new Handler();
        //Start next activity after 2 seconds
        handler.postDelayed(startDelayRunnable, 2000);
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable stops a destroyed splash, e.g. one left with Back during
        // the delay, from launching activation or the next screen.
        handler.removeCallbacks(startDelayRunnable);
        super.onDestroy();
    }
}
