/*
 * Lets the user report an installed app with a list of reasons and sends the report to a server
 * through a loader. The fragment calls onReportClicked with the package name and the selected
 * reason string ids. When the loader is created it turns them into an AppReport, and the loader's
 * result decides whether the screen closes or a toast reports the failure.
 * getReportAppReasonStringIds supplies the reason resources from the report_app_questions array,
 * and cancel just closes the activity.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.fragment.ReportAppFragment;
import com.melnozo.mymobilesecurity.loader.AppReportLoader;
import com.melnozo.mymobilesecurity.model.AppReport;
import com.melnozo.mymobilesecurity.model.AppReportResponse;

/**
 * Report app to spread the knowledge
 */

public class ReportAppActivity extends BaseSideMenuActivity implements ReportAppFragment.Callback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainView(R.layout.activity_report_app);
    }

    /**
     * Reads each entry of the typed array as a resource id, with 0 for an entry that is not a
     * resource. The array is recycled once its values are copied out.
     */
    public int[] getReportAppReasonStringIds() {
        TypedArray typedArray = getResources().obtainTypedArray(R.array.report_app_questions);

        int[] stringIds = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            stringIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        return stringIds;
    }

    @Override
    public void onReportClicked(final String packageName, final long[] reasonsStringIds) {
        // initLoader reuses a loader that already exists for this id and then skips
        // onCreateLoader; destroying it in onLoadFinished lets the next click build a new report.
        getSupportLoaderManager().initLoader(R.id.app_report_to_server_loader, null,
                new LoaderManager.LoaderCallbacks<AppReportResponse>() {
                    @Override
                    public Loader<AppReportResponse> onCreateLoader(int id, Bundle args) {
                        AppReport appReport = getAppReportFromStringIds(packageName, reasonsStringIds);
                        return new AppReportLoader(ReportAppActivity.this, appReport);
                    }

                    @Override
                    public void onLoadFinished(Loader<AppReportResponse> loader, AppReportResponse data) {
                        // Status 0 finishes the activity. 500 and every other code show a toast and
                        // keep the screen open.
                        LogController.log("response: " + data.getStatusCode());
                        //clear loader
                        getSupportLoaderManager().destroyLoader(loader.getId());

                        //check success
                        if (data.getStatusCode() == 500) {
                            // A 500 status is treated as missing connectivity and gets its own
                            // message.
                            Toast.makeText(ReportAppActivity.this, "Internet required", Toast.LENGTH_LONG).show();
                        } else if (data.getStatusCode() != AppReportResponse.APP_REPORT_SUCCESS) {
                            Toast.makeText(ReportAppActivity.this, "Server error", Toast.LENGTH_LONG).show();
                        } else {
                            //it is success
                            finish();
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<AppReportResponse> loader) {

                    }
                });
    }

    /**
     * Builds the report for the server: version "2", the package name and one flag per reason.
     * Each id is compared with four fixed values, each of which sets its own flag; any other id
     * sets the other-reason flag. Flags are only ever set to true, so a repeated id changes
     * nothing, and an empty array sets no reason flag.
     */
    public AppReport getAppReportFromStringIds(String packageName, long[] reasonsStringIds) {
        AppReport report = new AppReport();
        //always
        report.setVersion("2");
        report.setPackageName(packageName);
        // reasons are string resource ids of the selected report questions
        for (long id : reasonsStringIds) {
            if (id == 2131558710L) {
                report.setMaliciousBilling(true);
            } else if (id == 2131558707L) {
                report.setInstallAnother(true);
            } else if (id == 2131558708L) {
                report.setCannotUninstall(true);
            } else if (id == 2131558709L) {
                report.setMaliciousPlugins(true);
            } else {
                report.setOtherReason(true);
            }
        }
        return report;
    }

    @Override
    public void onCancelClicked() {
        finish();
    }
}
