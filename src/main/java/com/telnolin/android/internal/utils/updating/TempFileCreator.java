/*
 * Creates and later removes the update's temporary files: their names start with UPDATE and end
 * with .tmp, and cleanup finds what createTempFile makes by matching that pattern.
 */
package com.telnolin.android.internal.utils.updating;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TempFileCreator {

	/**
	 * Creates the file in the app's files directory and returns null when creation fails, so
	 * callers must check for null.
	 */
	public static File createTempFile(final Context context) {
		try {
			return File.createTempFile("UPDATE", ".tmp", context.getApplicationContext().getFilesDir());
		} catch (IOException e) {
			Log.e("Could not create temporary output file", e);
			return null;
		}
	}

	/**
	 * Scans only the top level of the files directory and the app's data directory; a null
	 * listing, which means the path is not a directory or an I/O error occurred, is skipped, and a
	 * failed delete is logged rather than thrown.
	 */
	public static void deleteTemporaryFiles(final Context context) {
		final List<File> filesInFilesDir = new ArrayList<File>();
		final File[] filesInDataDir;
		final File[] filesInFilesDirArray = context.getApplicationContext().getFilesDir().listFiles();
		final File dataDir = new File(context.getApplicationContext().getApplicationInfo().dataDir);
		filesInDataDir = dataDir.listFiles();
		if (filesInFilesDirArray != null) {
			filesInFilesDir.addAll(Arrays.asList(filesInFilesDirArray));
		}
		if (filesInDataDir != null) {
			filesInFilesDir.addAll(Arrays.asList(filesInDataDir));
		}

		for (File file : filesInFilesDir) {
			final String fileName = file.getName();
			if (fileName.startsWith("UPDATE") && fileName.endsWith(".tmp")) {
				boolean deleted = file.delete();
				if (!deleted) {
					Log.e("Could not delete temporary update file " + fileName);
				} else {
					Log.i("Deleted temporary update file " + fileName);
				}
			}
		}
	}
}
