/*
 * Builds and reads intents for the activation flow. One factory targets the activation activity
 * and another the activation intent service, both carrying an order id, while a third makes an
 * action-only broadcast carrying an integer status. The static getters read those extras back from
 * any Intent, returning null or -1 when absent.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.ActivationActivity;
import com.melnozo.mymobilesecurity.service.ActivationIntentService;

public class ActivationIntent extends Intent {

    private static final String EXTRA_ORDER_ID = "activation-order-id";
    private static final String EXTRA_ACTIVATION_STATUS = "activation-status";

    public static ActivationIntent getActivityIntent(Context context, String orderId) {
        ActivationIntent intent = new ActivationIntent();
        intent.setClass(context, ActivationActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        return intent;
    }

    public static ActivationIntent getServiceIntent(Context context, String orderId) {
        ActivationIntent intent = new ActivationIntent();
        intent.setClass(context, ActivationIntentService.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        return intent;
    }

    public static String getActivationOrderId(Intent intent) {
        if (intent.hasExtra(EXTRA_ORDER_ID)) {
            return intent.getStringExtra(EXTRA_ORDER_ID);
        }
        // Null means no order id was attached; an id attached as null also reads back as null.
        return null;
    }

    public static ActivationIntent getBroadCastIntent(String action, int status) {
        ActivationIntent intent = new ActivationIntent();
        intent.setAction(action);
        intent.putExtra(EXTRA_ACTIVATION_STATUS, status);
        return intent;
    }

    public static int getActivationStatus(Intent intent) {
        // -1 is returned when the intent carries no status.
        return intent.getIntExtra(EXTRA_ACTIVATION_STATUS, -1);
    }
}
