/*
 * Watches the URLs a browser visits and decides, for each URL, whether to let it pass, report it
 * or block it. initialize stores the application context and handler and picks the source of URLs
 * by platform level: a history monitor before Android 6, an accessibility service from Android 6
 * on, and both call back into the single INSTANCE. Each new URL is classified on a fresh thread. A
 * detection either redirects the browser to about:blank and reports a block, or only reports it,
 * depending on the saved mode. Every listener notification is posted to the handler, so listeners
 * run on that handler's thread.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Browser;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.malwaredetection.AntiSpamChecker;
import com.telnolin.android.malwaredetection.BookmarkColumns;
import com.telnolin.android.malwaredetection.CustomWebFiltering;
import com.telnolin.android.malwaredetection.IkarusAccessibilityService;
import com.telnolin.android.malwaredetection.IkarusWebFilteringListener;
import com.telnolin.android.malwaredetection.WebFilteringMode;

@ClassEncryption
public final class BrowserHistoryGuard implements LegacyBrowserMonitor.HistoryChangeListener, IkarusAccessibilityService.UrlListener {

    /**
     * The one object registered with either URL source; the class has no instance fields, so all
     * state it works on is the static fields below.
     */
    public static final BrowserHistoryGuard INSTANCE = new BrowserHistoryGuard();

    /**
     * Receivers of the page events; each notifier runnable walks this collection on the handler
     * thread.
     */
    public static final SafeListenerCollection<IkarusWebFilteringListener> listeners = SafeListenerCollection.newInstance();

    /**
     * Set by initialize; every notify and redirect method posts to it, so none of them may be
     * called before initialize.
     */
    public static Handler handler;
    public static Context appContext;
    /**
     * Last URL passed on to classification, used to skip repeated callbacks for the same page;
     * cleared after a redirect so the page is checked again if revisited.
     */
    public static String lastUrl;
    /**
     * Optional extra check, consulted only when the lists and the anti-spam checker have not
     * decided; null means it is skipped.
     */
    public static CustomWebFiltering customFiltering;

    /**
     * Must run before any other method here, since most of them read appContext or handler. The
     * mode is read back from preferences and applied through setMode, which registers the URL
     * source unless the saved mode is DISABLED.
     */
    public static synchronized void initialize(final Context context, final Handler mainHandler) {
        appContext = context.getApplicationContext();
        handler = mainHandler;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LegacyBrowserMonitor.initialize(appContext, mainHandler);
        } else {
            IkarusAccessibilityService.setHandler(mainHandler);
        }

        UrlLists.initialize(context);
        setMode(WebFilteringMode.valueOf(PreferenceStore.modePreference.get(context)));
    }

    public static void setMode(final WebFilteringMode mode) {
        // Unregistering first means a switch between two enabled modes removes INSTANCE before
        // adding it again, rather than adding it on top of the existing registration.
        unregisterMonitor();
        // The mode is saved before registerMonitor runs because registerMonitor reads it back from
        // preferences on Android 6 and later.
        PreferenceStore.modePreference.set(appContext, mode.toString());

        if (mode != WebFilteringMode.DISABLED) {
            registerMonitor();
        }
    }

    public static void addListener(final IkarusWebFilteringListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final IkarusWebFilteringListener listener) {
        listeners.remove(listener);
    }

    public static void setCustomFiltering(final CustomWebFiltering filtering) {
        customFiltering = filtering;
    }

    public static WebFilteringMode getWebFilteringMode() {
        return WebFilteringMode.valueOf(PreferenceStore.modePreference.get(appContext));
    }

    // ui handling

    public static void openBrowserView(final Uri uri, final String defaultBrowser) {
        // A missing activity for the package is caught and ignored, so a redirect or reopen simply
        // does nothing when the browser cannot handle the URI.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setPackage(defaultBrowser);
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);

            browserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, defaultBrowser);

            browserIntent.setData(uri);
            appContext.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {}
    }

    // page handling

    public static synchronized void redirectToBlankPage(final String url, final String defaultBrowser) {
        // The redirect itself runs later on the handler thread; synchronized covers only the
        // posting.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Before Android 6 any bookmark for the URL is deleted before the redirect; the
                // boolean result is not used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    removeBookmark(url);
                }
                openUrlInBrowser(Uri.parse("about:blank"), defaultBrowser);
                // Clearing lastUrl lets the same URL be classified again if the user goes back to
                // it after the blank page.
                setLastUrl(null);
            }
        });
    }

    /**
     * Posts the redirect and then the user-blocked event to the same handler from the same thread,
     * so listeners are told after the redirect has run; extra data is null.
     */
    public static synchronized void redirectAndNotify(String url, String defaultBrowser) {
        redirectToBlankPage(url, defaultBrowser);
        notifyPageBlockedByUser(url, defaultBrowser, null);
    }

    public static void openUrlInBrowser(final Uri uri, final String defaultBrowser) {
        openBrowserView(uri, defaultBrowser);
    }

    /**
     * searchPattern becomes the event's extra data. Like the other notify methods this only posts,
     * so it returns before any listener runs.
     */
    public static void notifyPageBlocked(final String url, final String defaultBrowser, String searchPattern) {
        handler.post(new BlockedPageNotifier(url, defaultBrowser, searchPattern));
    }

    public static void notifyPageFound(final String url, final String defaultBrowser, String extraData) {
        handler.post(new FoundPageNotifier(url, defaultBrowser, extraData));
    }

    public static void notifyPageIgnored(final String url, final String defaultBrowser, String extraData) {
        handler.post(new IgnoredPageNotifier(url, defaultBrowser, extraData));
    }

    public static void notifyPageBlockedByUser(final String url, final String defaultBrowser, String extraData) {
        handler.post(new UserBlockedNotifier(url, defaultBrowser, extraData));
    }

    public static synchronized void unregisterMonitor() {
        // Uses the same platform test as registerMonitor so the source removed is the one that was
        // added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LegacyBrowserMonitor.stop();
            LegacyBrowserMonitor.removeListener(INSTANCE);
        } else {
            IkarusAccessibilityService.deactivate();
            IkarusAccessibilityService.removeListener(INSTANCE);
        }
    }

    public static synchronized void registerMonitor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LegacyBrowserMonitor.addListener(INSTANCE);
            LegacyBrowserMonitor.start();
        } else {
            // From Android 6 on the accessibility service is only activated in the two blocking
            // modes named here; any other enabled mode leaves it inactive, so no URLs arrive.
            if (PreferenceStore.modePreference.get(appContext).equals(WebFilteringMode.AUTOMATIC_BLOCKING.toString()) || PreferenceStore.modePreference.get(appContext).equals(WebFilteringMode.MANUAL_BLOCKING.toString())) {
                IkarusAccessibilityService.addListener(INSTANCE);
                IkarusAccessibilityService.activate();
            }
        }
    }

    // EVENT HANDLERS

    // Called by the legacy monitor before Android 6
    @Override
    public void onHistoryChanged(String url, String defaultBrowser) {
        checkUrl(url, defaultBrowser);
    }

    // Called by the accessibility service from Android 6 on
    @Override
    public void onUrlVisited(final String url, final String defaultBrowser) {
        checkUrl(url, defaultBrowser);
    }


    /**
     * Only the null and duplicate checks and the lastUrl update run on the caller's thread;
     * classification runs on a new thread per accepted URL. Example: callbacks for A, A, B start
     * two threads, one for A and one for B.
     */
    public final void checkUrl(final String url, final String defaultBrowser) {
        Log.i("Browser history changed");

        try {

            if (url == null) {
                Log.w("URL could not be retrieved");
                return;
            }

            if (url.equals(lastUrl)) {
                return;
            }

            lastUrl = url;

            // the URL is classified off the calling thread
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Checks run in a fixed priority: whitelist, then earlier ignore decisions
                        // by the user, then blacklist, then the anti-spam checker, then custom
                        // filtering. The first match ends the chain, so a whitelisted or ignored
                        // URL is never acted on even if it is also blacklisted.
                        if (UrlLists.getInstance().isWhitelisted(url)) {
                            Log.i("URL " + url + " is whitelisted");
                        } else if (UserDecisionStore.getInstance().isIgnored(url)) {
                            Log.i("URL was previously not blocked by the end user");
                        } else if (UrlLists.getInstance().isBlacklisted(url)) {
                            Log.i("URL " + url + " is blacklisted");

                            // For blacklist hits the extra data passed on is the stored
                            // default-browser preference value.
                            forwardDetection(BrowserHistoryGuard.this, url, defaultBrowser, PreferenceStore.defaultBrowserPreference.get(getAppContext()));
                        } else if (AntiSpamChecker.isMalicious(url)) {
                            Log.i("URL classified as malicious: " + url);

                            // The anti-spam checker supplies no detail, so extra data is an empty
                            // string.
                            forwardDetection(BrowserHistoryGuard.this, url, defaultBrowser, "");
                        } else {
                            CustomWebFiltering customFiltering = BrowserHistoryGuard.getCustomFiltering();
                            if (customFiltering != null) {
                                CustomWebFiltering.Result result = customFiltering.check(url);
                                // Only a malicious result is acted on; a clean result ends the
                                // check without any event.
                                if (result.isMalicious()) {
                                    String extraData = result.getExtraData();
                                    Log.i("Custom web filtering classified URL " + url + " as malicious" + ", extra data: " + extraData);

                                    forwardDetection(BrowserHistoryGuard.this, url, defaultBrowser, extraData);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the lists, the store or a checker is only logged. lastUrl
                        // still holds this URL, so the same URL is not checked again until a
                        // different one arrives.
                        Log.e("Cannot determine whether URL \"" + url + "\" is malicious!", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("Cannot handle change in history of browser " + defaultBrowser, e);
        }
    }

    // blocks the page in the automatic blocking modes, otherwise only reports it
    public final void handleDetectedUrl(String url, String defaultBrowser, String extraData) {
        // Only the two automatic modes block. Every other mode, for example MANUAL_BLOCKING, just
        // posts a found event and leaves the page open.
        if (!PreferenceStore.modePreference.get(appContext).equals(WebFilteringMode.AUTOMATIC_BLOCKING.toString())
            && !PreferenceStore.modePreference.get(appContext).equals(WebFilteringMode.AUTOMATIC_BLOCKING_PRE_ANDROID_6.toString())) {
            notifyPageFound(url, defaultBrowser, extraData);
        } else {
            // The redirect is posted before the blocked event, so on the handler thread the
            // browser leaves the page before listeners hear of it.
            redirectToBlankPage(url, defaultBrowser);
            notifyPageBlocked(url, defaultBrowser, extraData);
        }
    }

    /**
     * Deletes only the first bookmark row whose url column matches exactly. Returns false only
     * when an IllegalStateException is thrown, so it also returns true when no row matched or the
     * query gave null.
     */
    public static boolean deleteBookmarkForUrl(String url) {
        ContentResolver contentResolver = appContext.getContentResolver();

        try {
            long id = -1;
            String[] projection = new String[]{"_id"};
            String selection = "url = ?";
            String[] selectionArgs = new String[]{url};
            // The query gives null when no installed browser provides the bookmarks.
            Cursor cursor = contentResolver.query(BookmarkColumns.BOOKMARKS_URI, projection, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndexOrThrow("_id");
                id = cursor.getLong(idx);

                // The row is deleted through its id URI rather than by running the selection
                // again.
                Uri deleteIdUri = ContentUris.withAppendedId(BookmarkColumns.BOOKMARKS_URI, id);
                contentResolver.delete(deleteIdUri, null, null);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * The stored ignore decision makes later checkUrl calls stop at the second check for this URL.
     * The page is then reopened in the browser and listeners are told, with null extra data.
     */
    public static void ignoreUrl(String url, String defaultBrowser) {
        UserDecisionStore.getInstance().addIgnoredUrl(url);

        openUrlInBrowser(Uri.parse(url), defaultBrowser);
        notifyPageIgnored(url, defaultBrowser, null);
    }

    /**
     * Returns the value just stored.
     */
    public static String setLastUrl(String url) {
        lastUrl = url;

        return lastUrl;
    }

    public static boolean removeBookmark(String url) {
        return deleteBookmarkForUrl(url);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Static bridge the classification thread uses to reach handleDetectedUrl on the given
     * instance.
     */
    public static void forwardDetection(BrowserHistoryGuard monitor, String url, String defaultBrowser, String extraData) {
        monitor.handleDetectedUrl(url, defaultBrowser, extraData);
    }

    public static CustomWebFiltering getCustomFiltering() {
        return customFiltering;
    }

    /**
     * Returns the collection as a raw type; the notifiers assign it to a parameterized variable.
     */
    public static SafeListenerCollection getListeners() {
        return listeners;
    }
}
