/*
 * Marks a download stopped by cancellation, and carries nothing but its type.
 */
package com.telnolin.android.internal.utils.updating;

/**
 * Checked and without message; thrown when a download stops because the task was cancelled, and
 * UpdateTask maps it to getResultUserCancelledException.
 */
public final class UserCancelledException extends Exception {
    /**
     * Fixed, so serialized instances stay readable by this class.
     */
    public static final long serialVersionUID = 4526801318204611052L;
}
