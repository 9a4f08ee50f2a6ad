/*
 * Watches the public Downloads folder, the Download folders found on external storage, and the
 * mounted directories with Android FileObservers, and forwards each file event to the registered
 * FileObserverImplementations. All state lives in one shared instance. addObserver calls
 * initialize once, which stores the context, registers a media broadcast receiver and calls
 * refreshMountedDirectories, and that in turn starts an observer per directory. Each mount,
 * removal or eject broadcast stops and drops every observer and then rebuilds the set. Events flow
 * from FileObserver.onEvent through dispatchEvent and handleEvent, which builds a full path, to
 * notifyImplementations.
 */
package com.telnolin.android.internal.utils.fileobservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.FileObserver;

import com.telnolin.android.internal.utils.ExternalMounts;
import com.telnolin.android.internal.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observes the file system and invokes the added implementations' process methods if an observed file is changed.
 */
public final class FileObservation {
	/**
	 * Set only by the first initialize call. getExternalDownloadDirs reads it, so calling that
	 * method earlier passes a null context.
	 */
	public static Context appContext = null;
	public static final FileObservation instance = new FileObservation();
	public static boolean initialized = false;
	public static final String downloadDirectory = Environment.getExternalStoragePublicDirectory(
		Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

	/**
	 * Holds strong references because a FileObserver that is garbage collected stops delivering
	 * events.
	 */
	public final List<FileObserver> observers = new ArrayList<FileObserver>();
	/**
	 * addObserver locks the class while notifyImplementations locks the instance, so an add can
	 * happen during iteration. The copy-on-write list keeps that iteration consistent.
	 */
	public final List<FileObserverImplementation> observerImplementations =
		new CopyOnWriteArrayList<FileObserverImplementation>();
	public final List<String> mountedDirectories = new ArrayList<String>();

	public final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.i("Receiving intent for URI " + intent.getData());

			try {
				restartObservation(FileObservation.this, context);
			} catch (final Exception e) {
				Log.e("onReceive failed", e);
			}
		}
	};

	/**
	 * Implementations are never removed. Adding one twice makes it receive every event twice.
	 */
	public static synchronized void addObserver(final Context context,
		final FileObserverImplementation implementation) {
		initialize(context);
		instance.observerImplementations.add(implementation);
	}

	/**
	 * Lists the public Downloads path first, then each existing external Download folder not
	 * already listed, then all mounted directories appended without removing duplicates.
	 */
	public static synchronized List<String> getObservedDirectories() {
		List<String> retval = new ArrayList<String>();
		retval.add(downloadDirectory);
		for (File file : getExternalDownloadDirs()) {
			if (!retval.contains(file.getAbsolutePath())) {
				if (file.exists()) {
					retval.add(file.getAbsolutePath());
				}
			}
		}
		retval.addAll(instance.mountedDirectories);
		return retval;
	}

	/**
	 * Starts observing the Downloads directories and all mounted directories.
	 */
	public final synchronized void observeAllDirectories() {
		// Existing observers are not stopped here. Callers must clear them first, as
		// resetObservers does, or a directory gets watched twice.
		startObserving(downloadDirectory);
		for (File file : getExternalDownloadDirs()) {
			if (!downloadDirectory.equals(file.getAbsolutePath())) {
				if (file.exists()) {
					startObserving(file.getAbsolutePath());
					Log.i("Starting observation of external Downloads folder");
				}
			}
		}

		for (final String directory : mountedDirectories) {
			startObserving(directory);
		}
	}

	/**
	 * Appends "/Download/" to each candidate external root and keeps only the paths that exist.
	 */
	public static List<File> getExternalDownloadDirs() {
		List<File> retval = new ArrayList<File>();

		final Iterable<String> externalStorages = ExternalMounts.getPossibleExternalDirectories(appContext);
		for (String s : externalStorages) {
			File file = new File(s + "/Download/");
			if (file.exists()) {
				retval.add(file);
			}
		}

		return retval;
	}

	/**
	 * Only the first context is kept. Later calls return at once, so the receiver is registered a
	 * single time.
	 */
	public static synchronized void initialize(final Context context) {
		if (!initialized) {
			appContext = context;

			registerMediaReceiver(context);
			instance.refreshMountedDirectories(context);
			initialized = true;
		}
	}

	/**
	 * The "file" data scheme is required because media intents carry file URIs, and a filter with
	 * no scheme would not match intents that have data. The receiver is registered on the
	 * application context so that it outlives the caller.
	 */
	public static void registerMediaReceiver(final Context context) {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addDataScheme("file");

		try {
			context.getApplicationContext().registerReceiver(instance.mediaReceiver, filter);
		} catch (final IllegalArgumentException e) {
			Log.e("registerReceiver failed", e);
		}
	}

	public static void restartObservation(final FileObservation observation, final Context context) {
		observation.resetObservers(context);
	}

	/**
	 * Observers are stopped before the list is cleared so that none keeps running without a
	 * reference. refreshMountedDirectories then starts a fresh set.
	 */
	public final synchronized void resetObservers(final Context context) {
		for (final FileObserver observer : this.observers) {
			observer.stopWatching();
		}
		this.observers.clear();

		refreshMountedDirectories(context);
	}

	/**
	 * The captured directory lets each event's relative path be turned back into a full path.
	 */
	public final void startObserving(final String directory) {
		final FileObserver observer = new FileObserver(directory) {
			@Override
			public void onEvent(final int event, final String path) {
				dispatchEvent(FileObservation.this, event, directory, path);
			}
		};
		observer.startWatching();

		this.observers.add(observer);
	}

	public static void dispatchEvent(final FileObservation observation, final int event, final String baseDirectory,
		final String file) {
		observation.handleEvent(event, baseDirectory, file);
	}

	/**
	 * FileObserver passes a path relative to the watched folder, and that path can be null. Null
	 * events are dropped. For example, base "/sdcard/Download" with file "a.pdf" gives
	 * "/sdcard/Download/a.pdf". Implementations run on the observer's thread while this instance
	 * is locked.
	 */
	public final synchronized void handleEvent(final int event, final String baseDirectory, final String file) {
		if (file != null) {
			notifyImplementations(event, baseDirectory + File.separatorChar + file);
		}
	}

	public final synchronized void notifyImplementations(final int event, final String path) {
		for (final FileObserverImplementation i : this.observerImplementations) {
			i.processEvent(event, path);
		}
	}

	/**
	 * Reloads the mounted directories and starts observing all directories again.
	 */
	public final synchronized void refreshMountedDirectories(final Context context) {
		// The list is replaced as a whole and then every directory is observed again. In the shown
		// code the observer list is already empty on this path, either at first initialization or
		// after resetObservers.
		mountedDirectories.clear();
		mountedDirectories.addAll(ExternalMounts.get(context));

		if (this.mountedDirectories.contains(downloadDirectory)) {
			Log.w("Download directory is also mounted directory");
		}

		observeAllDirectories();
	}
}
