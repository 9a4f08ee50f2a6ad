/*
 * Base for update tasks whose local content is a single database file. It keeps the target file,
 * builds a DatabaseMainFile parser from the downloaded main-file text, and reads the local version
 * through a native call. Subclasses supply the rest of the UpdateTask behaviour.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.updating.MainFileParserException;
import com.telnolin.android.internal.utils.updating.UpdateTask;

import java.io.File;

import unnamed.DatabaseMainFile;
import unnamed.UpdateControllerBase;

public abstract class CommonDatabaseUpdateTask<Listener, Event, Progress, Result>
		extends UpdateTask<Listener, File, Event, Progress, Result, DatabaseMainFile.Entry, Integer> {
	public final File databaseFile;
	
	public CommonDatabaseUpdateTask(UpdateControllerBase<Listener, Event, Progress, Result> parent, Context context, Handler handler, String productIdentifier, Object clientData, File databaseFile) {
		super(parent, context, handler, productIdentifier, clientData);
		
		this.databaseFile = databaseFile;

	}
	
	/**
	 * The native reader returns -1 when the version cannot be read. This maps -1 to null, so
	 * callers test for null; for example, 0 or 250 is returned boxed.
	 */
	static public Integer getLocalDatabaseVersion(File databaseFile) {
		int result = getLocalDatabaseVersionImpl(databaseFile.getAbsolutePath());
		if (result == -1) {
			Log.e("Could not retrieve local database version");
			return null;
		}
		
		return result;
	}
	
	@Override
	public final DatabaseMainFile createMainFileParser(String mainFileContent) throws MainFileParserException {
		return new DatabaseMainFile(mainFileContent, getContext());
	}
	
	public final File getDatabaseFile() {
		return databaseFile;
	}
	
	static public native int getLocalDatabaseVersionImpl(String localDatabasePath);
}
