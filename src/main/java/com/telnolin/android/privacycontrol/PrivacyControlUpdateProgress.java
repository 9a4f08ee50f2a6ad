/*
 * Immutable snapshot of an update download, holding the bytes received so far and the expected
 * total as passed, with no range checks.
 */
package com.telnolin.android.privacycontrol;

public final class PrivacyControlUpdateProgress {

    public final long bytesDownloadedSoFar;
    public final long bytesToBeDownloaded;

    public PrivacyControlUpdateProgress(long bytesDownloadedSoFar, long bytesToBeDownloaded){
        this.bytesDownloadedSoFar = bytesDownloadedSoFar;
        this.bytesToBeDownloaded = bytesToBeDownloaded;
    }

    /** @deprecated use {@link #getBytesDownloadedSoFar()} */
    @Deprecated
    public long getBytesDownloadSoFar(){
        // The deprecated getter delegates to the current one, so both return the same field.
        return getBytesDownloadedSoFar();
    }

    public long getBytesDownloadedSoFar(){
        return bytesDownloadedSoFar;
    }

    public long getBytesToBeDownloaded(){
        return bytesToBeDownloaded;
    }

}
