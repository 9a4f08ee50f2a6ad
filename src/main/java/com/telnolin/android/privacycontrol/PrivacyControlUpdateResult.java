package com.telnolin.android.privacycontrol;

/**
 * Possible outcomes of one privacy control update attempt.
 */
public enum PrivacyControlUpdateResult {

    /** Updated successfully */
    UPDATED,

    /** Was already up to date. Nothing has been changed. */
    WAS_UP_TO_DATE,

    CANCELLED,

    /** The update caused a download error. */
    DOWNLOAD_ERROR,

    INTERNAL_ERROR

}
