/*
 * Lets a user activate with an order number. The order id arrives in the launching intent, and a
 * full-screen consent dialog must be acknowledged first. After that a foreground service is
 * started, and its outcome comes back as a local broadcast. ActivationStatusReceiver turns each
 * status code into either a RESULT_OK finish or the failure view, with a hint explaining the
 * cause. The retry button starts the same service again with the number typed into the field, and
 * the same receiver handles the new result; it is registered only after consent and removed in
 * onDestroy.
 */
package com.melnozo.mymobilesecurity.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.intent.ActivationIntent;
import com.melnozo.mymobilesecurity.service.ActivationIntentService;

import timber.log.Timber;

public class ActivationActivity extends BaseActivity {

    public ProgressBar progressBar;
    public View failContainer;
    public EditText orderNumberField;
    /**
     * Order number sent to the service; it starts as the intent's value and is replaced by each
     * non-empty retry entry.
     */
    public String orderId;
    public ActivationStatusReceiver statusReceiver;

    public class ActivationStatusReceiver extends BroadcastReceiver {
        public ActivationStatusReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // Codes 0 and 10 finish with RESULT_OK, and codes 1 and 400 share one hint, while 2,
            // 100 and 500 each pick their own. Any other code falls to default and shows the same
            // server-error hint as 100. Every failure branch shows the fail container and hides
            // the progress bar, so the user can retry.
            int statusCode = ActivationIntent.getActivationStatus(intent);
            switch (statusCode) {
                case 0:
                case 10:
                    ActivationActivity.this.setResult(RESULT_OK);
                    finish();
                    break;
                case 1:
                case 400:
                    failContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // The hint is what the user sees, because retry clears the field before
                    // resending.
                    orderNumberField.setHint(R.string.activation_invalid_order_id);
                    break;
                case 2:
                    failContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    orderNumberField.setHint(R.string.activation_order_been_subscribed);
                    break;
                case 100:
                    Timber.i("ActivationFailed: Incompatible version");
                    failContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    orderNumberField.setHint(R.string.msg_server_error);
                    break;
                case 500:
                    failContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    orderNumberField.setHint(R.string.msg_no_internet);
                    break;
                default:
                    failContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    orderNumberField.setHint(R.string.msg_server_error);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        failContainer = findViewById(R.id.activation_fail_container);
        orderNumberField = (EditText) findViewById(R.id.edit_order_number);

        orderId = ActivationIntent.getActivationOrderId(getIntent());

        // Because the dialog is not cancelable, back presses and outside taps can't dismiss it, so
        // activation starts only through the acknowledge button.
        final Dialog bottomSheetDialog = new AlertDialog.Builder(
                ActivationActivity.this, R.style.DeviceAdminAlertDialogStyle)
                .setMessage(String.format(getString(R.string.privacy_consent_text),
                        getString(R.string.brand_name),
                        getString(R.string.brand_name)))
                .setPositiveButton(R.string.privacy_consent_acknowledge_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivationAfterConsent();
                    }
                })
                .create();
        // The window layout is set after create() so that the shown dialog fills the whole screen.
        bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show();
    }

    public final void startActivationAfterConsent() {
        // Registered before the service starts so that a fast status broadcast isn't missed.
        statusReceiver = new ActivationStatusReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
                new IntentFilter(ActivationIntentService.BROADCAST_ACTION));

        ContextCompat.startForegroundService(ActivationActivity.this, ActivationIntent.getServiceIntent(ActivationActivity.this, orderId));
        Timber.d("Open Activation page with order code " + orderId);
        View retryBtn = findViewById(R.id.retry);
        if (retryBtn != null) {
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Input that is blank or only whitespace is ignored, and other input is
                    // trimmed first: for example, "  12345 " is sent as "12345".
                    String newOrderId = orderNumberField.getText().toString().trim();
                    if (!TextUtils.isEmpty(newOrderId)) {
                        orderNumberField.setText("");

                        orderId = newOrderId;
                        ContextCompat.startForegroundService(ActivationActivity.this, ActivationIntent.getServiceIntent(ActivationActivity.this, orderId));
                        // Puts the screen back into the waiting state until the receiver reports
                        // again.
                        failContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in startActivationAfterConsent.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        super.onDestroy();
    }
}
