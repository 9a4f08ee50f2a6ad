package com.telnolin.android.databaseupdates;

/**
 * This POJO represents the current progress of the database availability check
 * operation in terms of downloaded bytes.
 */
public final class DatabaseAvailabilityCheckProgress {
	/**
	 * Zero of zero bytes. Code that turns progress into a fraction must handle a total of 0.
	 */
	public static final DatabaseAvailabilityCheckProgress EMPTY = new DatabaseAvailabilityCheckProgress(0, 0);

	public final long bytesDownloadedSoFar;

	public final long bytesToBeDownloaded;

	/**
	 * Values are stored unchecked; neither count is required to be non-negative or ordered.
	 */
	public DatabaseAvailabilityCheckProgress(long bytesDownloadedSoFar,
			long bytesToBeDownloaded) {
		this.bytesDownloadedSoFar = bytesDownloadedSoFar;
		this.bytesToBeDownloaded = bytesToBeDownloaded;
	}

	/**
	 * Returns the total number of bytes that need to be downloaded.
	 */
	public long getBytesToBeDownloaded() {
		return bytesToBeDownloaded;
	}

	/**
	 * Returns the number of bytes that were already downloaded from the update
	 * Internet location.
	 * 
	 * @deprecated Use {@link #getBytesDownloadedSoFar()} instead.
	 */
	@Deprecated
	public long getBytesDownloadSoFar() {
		return getBytesDownloadedSoFar();
	}

	/**
	 * Returns the number of bytes that were already downloaded from the update
	 * Internet location.
	 */
	public long getBytesDownloadedSoFar() {
		return bytesDownloadedSoFar;
	}
}
