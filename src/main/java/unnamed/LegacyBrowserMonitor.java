/*
 * Watches the history content provider of each supported browser. On any change it queries that
 * provider for its most recent entry and passes the URL and the browser's package name to every
 * registered listener. initialize must run before start, because start, stop and notifyNewestUrl
 * all use the shared static context and handler. Each observer is created on that handler, so
 * onChange, and with it every listener call, runs on the handler's thread. start and stop are
 * synchronized over the shared observers list, which holds exactly the observers that are
 * currently registered.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.malwaredetection.BookmarkColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Before Android 6, web filtering learns the visited page from the browsers' history providers:
 * when one changes, its newest URL is handed to the listeners on the handler's thread.
 */
public final class LegacyBrowserMonitor {

    /**
     * Receives the newest history URL; the second argument is the package name of the browser
     * whose history changed, taken from its component name.
     */
    public interface HistoryChangeListener {
        void onHistoryChanged(String url, String defaultBrowser);
    }

    public static final SafeListenerCollection<HistoryChangeListener> listeners = SafeListenerCollection.newInstance();
    /**
     * Only observers whose registration succeeded are added, so stop never unregisters one that
     * was not registered.
     */
    public static final List<ContentObserver> observers = new ArrayList<ContentObserver>();
    public static Context context;
    public static Handler handler;

    public static void initialize(final Context appContext, final Handler mainHandler) {
        context = appContext;
        handler = mainHandler;
    }

    public static void addListener(final HistoryChangeListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final HistoryChangeListener listener) {
        listeners.remove(listener);
    }

    public static synchronized void start() {
        // Unregisters the previous set first, so calling start twice leaves no duplicate observers
        // reporting each change twice.
        stop();

        for (final SupportedBrowser browser : SupportedBrowser.getSupportedBrowsers()) {
            final ContentObserver observer = new ContentObserver(handler) {
                @Override
                public void onChange(final boolean selfChange) {
                    notifyNewestUrl(browser);
                }
            };

            try {
                // Passing true makes changes to descendant URIs trigger the observer too. A
                // browser whose provider refuses registration is logged and skipped, and the other
                // browsers are still watched.
                context.getContentResolver().registerContentObserver(browser.getRegistrationUri(), true, observer);
                observers.add(observer);
            } catch (Exception e) {
                Log.w("Cannot watch " + browser, e);
            }
        }
    }

    public static synchronized void stop() {
        for (final ContentObserver observer : observers) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        observers.clear();
    }

    public static void notifyNewestUrl(final SupportedBrowser browser) {
        Cursor cursor = null;

        try {
            // Sorting by date descending puts the latest visit in the first row, which is the only
            // row read; an empty cursor calls no listener.
            cursor = context.getContentResolver().query(browser.getQueryUri(), new String[] { BookmarkColumns.URL }, null, null,
                    BookmarkColumns.DATE + " DESC");

            if ((cursor != null) && cursor.moveToFirst()) {
                final String url = cursor.getString(0);
                final String browserPackage = browser.getComponentName().getPackageName();

                listeners.iterate(new SafeListenerCollection.ListenerTask<HistoryChangeListener>() {
                    @Override
                    public void doRun(final HistoryChangeListener listener) {
                        listener.onHistoryChanged(url, browserPackage);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure in the query or in a listener is logged; the finally block closes the
            // cursor in every case.
            Log.e("Cannot read the history of " + browser, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
