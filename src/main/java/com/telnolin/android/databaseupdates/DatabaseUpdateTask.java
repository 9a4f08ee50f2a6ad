/*
 * Installs the newest database described by a parsed main-file entry. proceedAccordingToMainFile
 * compares the remote version with the local file's version and then downloads the full database,
 * tries a diff patch with a full-download fallback, or reports the file as up to date. The
 * getResult overrides map the exceptions raised in the base class to DatabaseUpdateResult values.
 * The constructor registers a "C" URL parameter that reports the local version, guarded by the
 * shared static urlParameterAdded flag. File names change with the UDB download setting.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.os.Handler;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.databaseupdates.UrlParameterSwitch;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.updating.FileSystemException;
import com.telnolin.android.internal.utils.updating.MainFileUrl;
import com.telnolin.android.internal.utils.updating.NetworkException;
import com.telnolin.android.internal.utils.updating.OutOfMemoryException;
import com.telnolin.android.internal.utils.updating.TempFileCreator;
import com.telnolin.android.internal.utils.updating.UserCancelledException;

import java.io.File;
import java.util.Locale;

import unnamed.DatabaseMainFile;
import unnamed.DatabaseUpdateController;
import unnamed.ProductIdentifierStorage;

@ClassEncryption
final public class DatabaseUpdateTask
		extends CommonDatabaseUpdateTask<IkarusDatabaseUpdaterListener, DatabaseUpdateEvent, DatabaseUpdateProgress, DatabaseUpdateResult> {
	public static volatile boolean urlParameterAdded = false;
	
	public static String getFullFileName(int version, Context context) {
		if (UpdateStorageKeys.udbDownloadEnabledKey.get(context)) {
			// %09d zero-pads to nine digits: version 1234 gives "androidvdbudb000001234.vdb" with
			// UDB enabled, otherwise "androidvdb000001234.vdb".
			return String.format(Locale.US, "androidvdbudb%09d.vdb", version);
		} else {
			return String.format(Locale.US, "androidvdb%09d.vdb", version);
		}
	}
	
	public static String getDiffFileName(int oldVersion, int newVersion, Context context) {
		if (UpdateStorageKeys.udbDownloadEnabledKey.get(context)) {
			// The new version comes first: old 5 and new 7 give
			// "androidvdb000000007-000000005.diff".
			return String.format(Locale.US, "androidvdbudb%09d-%09d.diff", newVersion, oldVersion);
		} else {
			return String.format(Locale.US, "androidvdb%09d-%09d.diff", newVersion, oldVersion);
		}
	}
	
	public DatabaseUpdateTask(DatabaseUpdateController parent, Context context, Handler handler, String productIdentifier, Object clientData, File databaseFile) {
		super(parent, context, handler, productIdentifier, clientData, databaseFile);
		
		// Registration is attempted only while the static flag is false. The flag is set to true
		// below even when the switch is off, so later tasks skip this block.
		if (!urlParameterAdded && UrlParameterSwitch.useDefaultParameterC()) {
			
			// The retriever is tied to this task, so it reads this task's databaseFile even while
			// later tasks run.
			MainFileUrl.addUrlParameter("C", new MainFileUrl.UrlParameterRetriever() {
				@Override
				public String doRetrieveUrlParameter(Context context) {
					// Reports "0" when there is no local database or its version cannot be read,
					// otherwise the version read by the native reader.
					File databaseFile = getDatabaseFile();
					
					if (!databaseFile.exists()) {
						return "0";
					}
					
					Integer version = getLocalDatabaseVersion(databaseFile);
										
					return version == null ? "0" : String.valueOf(version);
				}
			});
		}
		
		setUrlParameterAdded(true);
	}
	
	public native static boolean isValidDatabaseDiffFileImpl(int oldVersion, int newVersion, String fileName);
	
	public native static boolean patchDatabaseImpl(String oldFile, String newFile, String diffFile);
	

	/**
	 * Writes the static flag shared by all instances.
	 */
	public final synchronized void setUrlParameterAdded(boolean value) {
		urlParameterAdded = value;
	}
	
	@Override
	public DatabaseUpdateResult getResultFileSystemException() {
		return DatabaseUpdateResult.LOCAL_FILE_ERROR;
	}

	@Override
	public DatabaseUpdateProgress createProgress(int bytesDownloadedSoFar, int bytesToBeDownloadedInTotal) {
		return new DatabaseUpdateProgress(bytesDownloadedSoFar, bytesToBeDownloadedInTotal);
	}

	@Override
	public DatabaseUpdateEvent createEvent() {
		return new DatabaseUpdateEvent(getClientData());
	}

	@Override
	public DatabaseUpdateResult getResultMainFileParserException() {
		return DatabaseUpdateResult.INTERNAL_ERROR;
	}

	@Override
	public DatabaseUpdateResult getResultNetworkException() {
		return DatabaseUpdateResult.DOWNLOAD_ERROR;
	}

	@Override
	public DatabaseUpdateResult getResultUnknownException() {
		return DatabaseUpdateResult.INTERNAL_ERROR;
	}

	@Override
	public DatabaseUpdateResult getResultUserCancelledException() {
		return DatabaseUpdateResult.CANCELLED;
	}

	/**
	 * Running out of memory is reported to listeners as a download error.
	 */
	@Override
	public DatabaseUpdateResult getResultOutOfMemoryException() {
		return DatabaseUpdateResult.DOWNLOAD_ERROR;
	}

	@Override
	public DatabaseUpdateResult proceedAccordingToMainFile(DatabaseMainFile.Entry mainFileEntry) throws UserCancelledException, FileSystemException, NetworkException, OutOfMemoryException {
		File databaseFile = getDatabaseFile();
		
		// null covers both a missing file and an unreadable one; the checks below tell the two
		// cases apart.
		Integer currentVersion = databaseFile.exists() ? getLocalDatabaseVersion(getDatabaseFile()) : null;
		
		ProductIdentifierStorage.storeProductIdentifier(getContext(), getProductId());
		
		if (!databaseFile.exists()) {
			downloadFullDatabase(mainFileEntry);
			return DatabaseUpdateResult.DATABASE_UPDATED;
		}
		
		if (currentVersion == null) {
			// An unreadable file is deleted before a full download. If the delete fails it is only
			// logged; replaceLocalFile then tries again and throws FileSystemException.
			if (!databaseFile.delete()) {
				Log.w("Database couldn't be deleted");
			}
			downloadFullDatabase(mainFileEntry);
			return DatabaseUpdateResult.DATABASE_UPDATED;
		}
		
		// Example: local 100 and remote 105 try a diff. A remote version equal to or below the
		// local one counts as up to date.
		if (mainFileEntry.getVersion() > currentVersion) {
			// false means the diff path failed in a recoverable way, so a full download follows.
			// Exceptions thrown here abort the whole update.
			if (!downloadDiffAndPatch(currentVersion, mainFileEntry)) {
				downloadFullDatabase(mainFileEntry);
			}
			
			return DatabaseUpdateResult.DATABASE_UPDATED;
		}
		
		return DatabaseUpdateResult.DATABASE_WAS_UP_TO_DATE;
	}

	public final void downloadFullDatabase(DatabaseMainFile.Entry mainFileEntry) throws NetworkException, FileSystemException, UserCancelledException, OutOfMemoryException {
		Log.i("Attempting to download full database and replace local file");
		String databaseFileName = getFullFileName(mainFileEntry.getVersion(), getContext());
		// The URL is the entry's full base URL followed by the file name from getFullFileName.
		replaceLocalFile(downloadContentToFile(mainFileEntry.getFullUrl() + databaseFileName));
	}

	public final boolean downloadDiffAndPatch(int oldVersion, DatabaseMainFile.Entry mainFileEntry) throws FileSystemException, UserCancelledException, OutOfMemoryException {
		Log.i("Attempting to download diff and patch database");
		
		String diffFileName = getDiffFileName(oldVersion, mainFileEntry.getVersion(), getContext());
		String diffUrl = mainFileEntry.getDiffUrl() + diffFileName;
		
		// A network failure on the diff only falls back to a full download. File-system and
		// out-of-memory failures are rethrown, and UserCancelledException passes through uncaught.
		try {
			File diff = downloadContentToFile(diffUrl);
			
			if (!isValidDiffFile(oldVersion, mainFileEntry.getVersion(), diff)) {
				Log.e("Diff could be downloaded but is not valid, will try full download");
				return false;
			}
			
			// The patch is written to a new temp file, so the local database stays untouched until
			// replaceLocalFile.
			File newDatabase = TempFileCreator.createTempFile(getContext());
			
			if (patchLocalDatabase(newDatabase, diff)) {
				Log.i("Diff download and patching succeeded");
				replaceLocalFile(newDatabase);
				return true;
			} else {
				Log.e("Diff download succeeded but local patching failed, will try full download");
				return false;
			}
		} catch (NetworkException e) {
			Log.i("Could not download diff, will try full download");
			return false;
		} catch (FileSystemException e) {
			Log.e("Could not write diff into local file, aborting", e);
			throw e;
		} catch (OutOfMemoryException e) {
			Log.e("Out of memory, aborting", e);
			throw e;
		}
	}
	
	/**
	 * Delegates to the native check with the absolute path, passing the old version first.
	 */
	static public boolean isValidDiffFile(int currentVersion, int newVersion, File diffFile) {
		return isValidDatabaseDiffFileImpl(currentVersion, newVersion, diffFile.getAbsolutePath());
	}
	
	static public boolean patchDatabase(File oldDatabase, File newDatabase, File diffFile) {
		return patchDatabaseImpl(oldDatabase.getAbsolutePath(), newDatabase.getAbsolutePath(), diffFile.getAbsolutePath());
	}
	
	public final boolean patchLocalDatabase(File newDatabase, File diff) {
		return patchDatabase(getDatabaseFile(), newDatabase, diff);
	}
	
	/**
	 * Between the delete and the rename no database exists at databaseFile. A failed rename leaves
	 * it missing and throws FileSystemException.
	 */
	public final void replaceLocalFile(File newDatabase) throws FileSystemException {
		File databaseFile = getDatabaseFile();
		
		if (databaseFile.exists() && !databaseFile.delete()) {
			Log.e("Could not delete " + databaseFile.getAbsolutePath());
			throw new FileSystemException();
		}
		
		if (!newDatabase.renameTo(databaseFile)) {
			Log.e("Could not rename " + newDatabase.getAbsolutePath() + " to " + databaseFile.getAbsolutePath());
			throw new FileSystemException();
		}
	}
}
