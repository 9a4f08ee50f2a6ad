/*
 * Keeps one process-wide scan state, starting at IDLE, that any caller reads or overwrites
 * statically.
 */
package com.melnozo.mymobilesecurity.state;

public class ScanStateHolder {

    public static ScanState scanState = ScanState.IDLE;

    public static ScanState getScanState() {
        return scanState;
    }

    public static void setScanState(ScanState state) {
        scanState = state;
    }

}
