/*
 * Hosts YourAccountFragment and answers its callbacks. Terms open TermAndConditionActivity, and
 * the privacy policy opens a URL from resources with ACTION_VIEW. Feedback sends an email through
 * Helper, and uninstall opens UninstallMAPActivity. Activity results go first to the fragment's
 * checkIabHelperHandleActivityResult. The base class handles them only when that call returns
 * false, or when no fragment is attached.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.YourAccountFragment;
import com.melnozo.mymobilesecurity.uninstall.UninstallMAPActivity;
import com.melnozo.mymobilesecurity.utils.Helper;

import timber.log.Timber;

public class YourAccountActivity extends SettingsTopLevelActivity implements YourAccountFragment.YourAccountCallback{

    public YourAccountFragment mYourAccountFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);

        boolean res = false;
        // Null only before onCreate has found or created the fragment.
        if (mYourAccountFragment != null) {
            Timber.d("Fragment not null");
            res = mYourAccountFragment.checkIabHelperHandleActivityResult(requestCode, resultCode, data);
        }

        if (!res) {
            Timber.d("Activity result 2");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_account);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        // A fragment restored by the fragment manager after recreation is reused, so a second one
        // is not added.
        mYourAccountFragment = (YourAccountFragment) getSupportFragmentManager().findFragmentById(R.id.your_account_frg);
        if (mYourAccountFragment == null) {
            mYourAccountFragment = new YourAccountFragment();

            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.your_account_frg,mYourAccountFragment);
            // Kept off the back stack, so Back leaves the screen instead of emptying it.
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onTCClicked() {
        Intent termsAndConditionActivity = new Intent(YourAccountActivity.this, TermAndConditionActivity.class);
        startActivity(termsAndConditionActivity);
    }

    @Override
    public void onPrivacyPolicyClicked() {
        // The URL string comes from resources; whichever app handles ACTION_VIEW for it opens the
        // page.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
        startActivity(browserIntent);
    }

    @Override
    public void onFeedbackClicked() {
        // Feedback button pressed. Send out an email to the address configured in strings.xml
        Helper.sendEmail(YourAccountActivity.this, new String[]{getString(R.string.email_id_feedback)} , getString(R.string.your_account_feedback));
    }

    @Override
    public void onUninstallClicked() {
        // Started without a request code, so this screen expects no result from the uninstall
        // flow.
        Intent intent = new Intent(this, UninstallMAPActivity.class);
        startActivity(intent);
    }
}
