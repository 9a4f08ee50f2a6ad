/*
 * Server reply to an app report. statusCode is compared with the APP_REPORT_* constants, and
 * reportCount carries the server's count.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

/**
 * Server response to an app report, with its status codes
 */

public class AppReportResponse {
    /**
     * 0 means success; 100, 200 and 500 mean invalid version, server error and no internet.
     */
    public static final int APP_REPORT_SUCCESS = 0,
            APP_REPORT_RESPONSE_SERVER_ERROR = 200,
            APP_REPORT_INVALID_VERSION = 100,
            APP_REPORT_RESPONSE_NO_INTERNET = 500;

    @SerializedName("StatusCode")
    public int statusCode;

    /**
     * Java name and wire name differ: this field is read from "TimesReported", so renaming the
     * field leaves the JSON unchanged.
     */
    @SerializedName("TimesReported")
    public int reportCount;


    public int getReportCount() {
        return reportCount;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "AppReportResponse{" +
                "statusCode=" + statusCode +
                ", reportCount=" + reportCount +
                '}';
    }
}
