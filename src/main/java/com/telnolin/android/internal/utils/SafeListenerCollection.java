/*
 * Holds listeners in a LinkedHashSet, which ignores duplicates and keeps insertion order, with
 * every access locked on that set. iterate copies the set under the lock and then runs the task
 * outside it. Listeners can therefore add or remove themselves during dispatch without a
 * ConcurrentModificationException; such changes apply from the next iterate. A listener that
 * throws is logged by class name, and the remaining listeners still run.
 */
package com.telnolin.android.internal.utils;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SafeListenerCollection<Listener> {

  public final Set<Listener> listeners = new LinkedHashSet<Listener>();

  public static final <Listener> SafeListenerCollection<Listener> newInstance() {
    return new SafeListenerCollection<Listener>();
  }

  public final String getListenerClassName(final Listener listener) {
    String name = null;
    try {
      @SuppressWarnings("rawtypes")
      Class listenerClass = listener.getClass();
      // Anonymous classes have an empty simple name, so the enclosing class is named instead.
      if (listenerClass.isAnonymousClass()) {
        @SuppressWarnings("rawtypes")
        Class enclosingClass = listenerClass.getEnclosingClass();
        name = "anonymous class enclosed by " + enclosingClass.getSimpleName();
      } else {
        name = listenerClass.getSimpleName();
      }
    } catch (Exception e) {
      Log.e("Cannot retrieve argument class name", e);
      name = "<unknown class>";
    }
    return name;
  }

  public abstract static class ListenerTask<Listener> {

    /**
     * The cast is unchecked, so a listener of the wrong type fails inside doRun, and iterate
     * catches that failure.
     */
    public static <Listener> void dispatchTo(final ListenerTask<Listener> task, final Object listener) {
      @SuppressWarnings("unchecked")
      Listener l = (Listener) listener;

      task.invoke(l);
    }

    /**
     * Runs the task for a single listener.
     *
     * @param listener
     */
    public abstract void doRun(Listener listener);

    public final void invoke(Listener listener) {
      doRun(listener);
    }

  }

  public void add(final Listener newListener) {
    synchronized (this.listeners) {
      this.listeners.add(newListener);
    }
  }

  public void remove(final Listener listenerToRemove) {
    synchronized (this.listeners) {
      this.listeners.remove(listenerToRemove);
    }
  }

  public void iterate(final ListenerTask<Listener> task) {
    final Set<Listener> collectionCopy;

    synchronized (this.listeners) {
      // The copy is the only part done under the lock, so a slow or re-entrant listener never
      // blocks add or remove.
      collectionCopy = new LinkedHashSet<Listener>(this.listeners);
    }

    for (Listener listener : collectionCopy) {
      try {
        ListenerTask.dispatchTo(task, listener);
      } catch (Exception e) {
        Log.e("Listener " + getListenerClassName(listener) + " failed", e);
      }
    }
  }

}
