/*
 * Base class for reacting to file events: FileObservation calls processEvent, which logs the event
 * and then hands it to the subclass's doExecute.
 */
package com.telnolin.android.internal.utils.fileobservation;

import com.telnolin.android.internal.utils.Log;

/**
 * The implementation of this class can be added to a {@link FileObservation} to have its process method called in
 * reaction to a file system event.
 */
public abstract class FileObserverImplementation {
	/**
	 * Logs the event and passes it on to {@link #doExecute(int, String)}.
	 */
	public final void processEvent(final int event, final String path) {
		// The log names the concrete subclass, so each receiver can be told apart in the log
		// output.
		Log.i(getClass().getSimpleName() + " processing event " + event + " for " + path);
		doExecute(event, path);
	}

	/**
	 * Implement the behavior activated by a file system event.
	 * 
	 * @param event
	 *            The {@link android.os.FileObserver} event.
	 * @param path
	 *            The path of the file that was changed, inside the observed directory.
	 */
	public abstract void doExecute(int event, String path);
}
