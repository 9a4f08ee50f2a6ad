/*
 * Explicit intent for the scan report activity that carries a report type, APPLICATION_REPORT (1)
 * or CUSTOMISE_SCAN_REPORT (2), under one fixed extra key.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.ScanReportActivity;

public class ScanReportIntent extends Intent {

    public static final int APPLICATION_REPORT = 1;
    public static final int CUSTOMISE_SCAN_REPORT = 2;

    public ScanReportIntent(Context context, int reportType) {
        super(context, ScanReportActivity.class);
        putExtra("Request report type", reportType);
    }

    public static final int getReportType(Intent intent) {
        if (intent.hasExtra("Request report type")) {
            return intent.getIntExtra("Request report type", APPLICATION_REPORT);
        }
        // 0 marks an intent with no report type, distinct from both defined types.
        return 0;
    }
}
