/*
 * Keeps one updater's listeners and the progress of the update in flight, and turns each stage of
 * an update into one call per listener. A subclass supplies the three doOn methods, each of which
 * passes one stage to one listener. The notify methods walk the listener collection with a task
 * that calls them, so start, progress and completion share the same iteration code.
 * currentProgress is volatile, so a thread other than the notifying one reads the latest value
 * stored.
 */
package com.telnolin.android.internal.utils.updating;

import com.telnolin.android.internal.utils.SafeListenerCollection;

/**
 * Listener and progress plumbing shared by the updaters. The notify methods are called by
 * UpdateTask on the thread of its handler and call the listeners on that same thread.
 */
public abstract class UpdaterImplementation<Listener, Event, Progress, Result, LocalContentRepresentation, MainFileParserResult, Version> {
	/**
	 * Final and created once, so every registration and notification of this updater goes through
	 * the same collection.
	 */
	public final SafeListenerCollection<Listener> listeners = SafeListenerCollection.newInstance();

	/**
	 * Null while no update runs.
	 */
	public volatile Progress currentProgress = null;

	public abstract void doOnUpdateStarted(Listener listener, Event event);

	public abstract void doOnUpdateProgress(Listener listener, Event event);

	public abstract void doOnUpdateCompleted(Listener listener, Result result, Event event);

	/**
	 * Null is refused here, at registration, rather than surfacing later when a notification
	 * reaches it.
	 */
	public void registerListener(Listener listener) {
		if (listener == null) {
			throw new NullPointerException("listener cannot be null");
		}
		listeners.add(listener);
	}

	public void unregisterListener(Listener listener) {
		if (listener == null) {
			throw new NullPointerException("listener cannot be null");
		}
		listeners.remove(listener);
	}

	public Progress getCurrentUpdateProgress() {
		return currentProgress;
	}

	public void setCurrentUpdateProgress(Progress progress) {
		currentProgress = progress;
	}

	/**
	 * Called between updates, so that getCurrentUpdateProgress again reports that none runs.
	 */
	public void resetProgress() {
		currentProgress = null;
	}

	public void notifyUpdateStarted(final Event event) {
		listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
			@Override
			public void doRun(Listener listener) {
				// The event is captured as a final variable, so every listener receives the same
				// event object.
				doOnUpdateStarted(listener, event);
			}
		});
	}

	/**
	 * Stores the progress first, so listeners reading the current progress see this value.
	 */
	public void notifyUpdateProgress(Progress progress, final Event event) {
		currentProgress = progress;
		listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
			@Override
			public void doRun(Listener listener) {
				doOnUpdateProgress(listener, event);
			}
		});
	}

	/**
	 * Leaves currentProgress as it is, so clearing it is a separate call to resetProgress.
	 */
	public void notifyUpdateCompleted(final Result result, final Event event) {
		listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
			@Override
			public void doRun(Listener listener) {
				doOnUpdateCompleted(listener, result, event);
			}
		});
	}
}
