package com.melnozo.mymobilesecurity.state;

/**
 * Overall status; SecurityStateStrategy picks one, checking conditions in a fixed priority order.
 */
public enum SecurityState {
    VIRUS_INFECTION_FOUND,
    ANTI_THEFT_OFF,
    VIRUS_REAL_TIME_OFF,
    VIRUS_SAFE_SURF_OFF,
    SAFETY,
    VIRUS_SCAN_STARTED,
    VIRUS_SCAN_PROGRESS,
    VIRUS_SCAN_COMPLETE,
    VIRUS_SCAN_STOP,
    VIRUS_DATABASE_UPDATE_PROGRESS,
    VIRUS_DATABASE_DOWNLOAD_REQUIRED,
    // when there is no scan done yet and it is a first time scanning.
    VIRUS_SCAN_REQUIRED,
}
