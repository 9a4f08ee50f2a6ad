/*
 * Two scan states, read and set through the shared static holder.
 */
package com.melnozo.mymobilesecurity.state;

public enum ScanState {
    IDLE,
    STOPPED,
}
