/*
 * Runs doInBackground on a new thread and posts every other callback to the supplied Handler, so
 * they run on that handler's thread. execute queues onPreExecute before starting the thread, but
 * does not wait for it, so doInBackground may begin first. The cancelled flag, read through
 * synchronized accessors, does not stop the thread. It decides, at the moment each posted runnable
 * runs, whether progress is delivered and whether the result goes to onPostExecute or onCancelled.
 */
package com.telnolin.android.internal.utils;

import android.os.Handler;

public abstract class IkarusAsyncTask<Params, Progress, Result> {

  public final Handler handler;
  public boolean cancelled = false;

  public IkarusAsyncTask(final Handler handler) {
    this.handler = handler;
  }

  public abstract Result doInBackground(final Params... myParams);

  public void onCancelled(final Result result) {
  }

  public void onPostExecute(final Result result) {
  }

  public void onPreExecute() {
  }

  public void onProgressUpdate(final Progress... progresses) {
  }

  /**
   * Only sets the flag, so doInBackground still runs to completion.
   */
  public final synchronized void cancel() {
    this.cancelled = true;
  }

  @SuppressWarnings("unchecked")
  public final void execute(final Params... myParams) {
    this.handler.post(new Runnable() {
      public void run() {
        onPreExecute();
      }
    });

    final Thread thread = new Thread() {
      @Override
      public void run() {
        final Result result = doInBackground(myParams);
        getHandler(IkarusAsyncTask.this).post(new Runnable() {
          public void run() {
            // Cancellation is checked here on the handler thread, so a cancel made after
            // doInBackground returns but before this runs still routes the result to onCancelled.
            if (!isCancelled()) {
              onPostExecute(result);
            } else {
              onCancelled(result);
            }
          }
        });
      }
    };
    thread.start();
  }

  public static Handler getHandler(final IkarusAsyncTask<?, ?, ?> ikarusAsyncTask) {
    return ikarusAsyncTask.handler;
  }

  public final synchronized boolean isCancelled() {
    return this.cancelled;
  }

  public final void publishProgress(final Progress... progressUpdates) {
    this.handler.post(new Runnable() {
      public void run() {
        // Updates queued before a cancel are dropped if the cancel happens before they are
        // delivered.
        if (!isCancelled()) {
          onProgressUpdate(progressUpdates);
        }
      }
    });
  }

}
