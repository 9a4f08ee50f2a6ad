package com.telnolin.android.privacycontrol;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.privacycontrol.JSONConverter;
import com.telnolin.android.internal.privacycontrol.WeightedPermission;
import com.telnolin.android.internal.privacycontrol.WeightsManager;
import com.telnolin.android.internal.utils.IkarusPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.ProductIdentifierChecker;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.utils.MalformedIkarusProductIdentifierException;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads updates of the privacy database and notifies registered
 * listeners about the update process.
 *
 */
@ClassEncryption
public final class IkarusPrivacyControlUpdater {
    /**
     * The single shared instance. Its listeners are the ones every dispatch method notifies,
     * whichever start call triggered the update.
     */
    public static final IkarusPrivacyControlUpdater INSTANCE = new IkarusPrivacyControlUpdater();
    
    /**
     * Progress state is static and shared by all updates. The worker thread writes it, and
     * getCurrentUpdateProgress reads it from any thread.
     */
    public static volatile boolean inProgress = false;
    public static volatile int progressDone = 0;
    public static volatile int progressTotal = 0;
    
    public final SafeListenerCollection<IkarusPrivacyControlUpdaterListener> listeners = SafeListenerCollection.newInstance();
    
    
    /**
     * Both setters return their argument so they can be used inline in expressions.
     */
    public static boolean setInProgress(boolean newValue) {
        inProgress = newValue;
        return newValue;
    }
    
    
    public static int setProgressDone(int newValue) {
        progressDone = newValue;
        return newValue;
    }
    
    
    /**
     * Only logs the request; a running update is not interrupted.
     */
    public static void cancel() {
        Log.i("Privacy Control update cancelled");
    }


    public static IkarusPrivacyControlUpdater getInstance() {
        return INSTANCE;
    }
    
    
    /**
     * Returns null whenever inProgress is false. Otherwise it returns a new snapshot of the two
     * counters.
     */
    public static PrivacyControlUpdateProgress getCurrentUpdateProgress() {
        if (inProgress) {
            return new PrivacyControlUpdateProgress(progressDone, progressTotal);
        }
        return null;
    }


    /**
     * Gives CompletedNotifier access to the listener collection of a given updater.
     */
    public static SafeListenerCollection getListeners(IkarusPrivacyControlUpdater updater) {
        return updater.listeners;
    }


    /**
     * Listeners run on the handler's thread, not the caller's. Each listener gets its own event
     * wrapping the same clientData.
     */
    public static void dispatchUpdateStarted(Handler handler, final Object clientData) {
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                IkarusPrivacyControlUpdater.getInstance().listeners.iterate(new SafeListenerCollection.ListenerTask<IkarusPrivacyControlUpdaterListener>() {

                    @Override
                    public void doRun(IkarusPrivacyControlUpdaterListener listener) {
                        listener.onPrivacyControlUpdateStarted(new PrivacyControlUpdateEvent(clientData));
                    }
                    
                });
            }
        });
    }


    public static void dispatchUpdateProgress(Handler handler, final Object clientData) {
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                IkarusPrivacyControlUpdater.getInstance().listeners.iterate(new SafeListenerCollection.ListenerTask<IkarusPrivacyControlUpdaterListener>() {

                    @Override
                    public void doRun(IkarusPrivacyControlUpdaterListener listener) {
                        listener.onPrivacyControlUpdateProgress(new PrivacyControlUpdateEvent(clientData));
                    }
                    
                });
            }
        });
    }


    /**
     * Completion goes through CompletedNotifier and CompletedDispatch rather than anonymous
     * classes. The effect is the same: each listener gets the result and a new event on the
     * handler thread.
     */
    public static void dispatchUpdateCompleted(Handler handler, Object clientData, PrivacyControlUpdateResult result) {
        handler.post(new CompletedNotifier(result, clientData));
    }


    /**
     * Thin wrappers over the dispatch methods; the worker thread calls only these.
     */
    public static void postUpdateStarted(Handler listenerHandler, Object clientData) {
        dispatchUpdateStarted(listenerHandler, clientData);
    }


    public static void postUpdateProgress(Handler listenerHandler, Object clientData) {
        dispatchUpdateProgress(listenerHandler, clientData);
    }


    public static void postUpdateCompleted(Handler listenerHandler, Object clientData,
                                     PrivacyControlUpdateResult result) {
        dispatchUpdateCompleted(listenerHandler, clientData, result);
    }
    
    
    /**
     * notifyResult and notifyError only forward to the abstract hooks. They run on the
     * availability-check worker thread, not on a Handler.
     */
    public static abstract class AvailabilityCheckResultHandler {
        public void notifyResult(boolean isAvailable) {
            doHandleResult(isAvailable);
        }
        
        public void notifyError() {
            doHandleError();
        }
        
        
        public abstract void doHandleResult(boolean isAvailable);
        public abstract void doHandleError();
    }


    /**
     * Registers on the shared instance, so the listener receives events from every later update.
     */
    public static void registerListener(IkarusPrivacyControlUpdaterListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }
        INSTANCE.listeners.add(listener);
    }


    public static void unregisterListener(IkarusPrivacyControlUpdaterListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }
        INSTANCE.listeners.remove(listener);
    }


    /**
     * Starts Privacy Control update checking in a new thread with
     * a buffer size of 1024.
     * Same semantics and restrictions as {@link #start(Context, String, Object, int, Handler)}
     * but additionally the listeners are always notified on the main thread.
     * 
     * @param context The application context.
     * @param productId Product identifier.
     * @param listenerClientData Arbitrary listener client data passed through any received event.
     *
     */
    public static void start(Context context, String productId, Object listenerClientData) {
        // The main-looper Handler makes listeners run on the UI thread, even when start is called
        // from a background thread.
        start(context, productId, listenerClientData, 1024, new Handler(Looper.getMainLooper()));
    }
    
    
    /**
     * Starts Privacy Control update in a new thread.
     * 
     * If context is null, a NullPointerException will be thrown.
     * 
     * If productId is null, a NullPointerException will be thrown.
     * 
     * If bufferSize is <= 0, an IllegalPrivacyControlDownloadBufferSizeException will be thrown.
     * 
     * If handlerForListeners is null, a NullPointerException will be thrown.
     * 
     * If the permission "android.permission.INTERNET" has not been granted
     * to this app, a ManifestRequirementsNotMetException is thrown.
     * 
     * If productId is not a valid product identifier, a
     * MalformedIkarusProductIdentifierException is thrown.
     * 
     * 
     * @param context The application context.
     * @param productId Product identifier.
     * @param listenerClientData Arbitrary listener client data passed through any received event.
     * @param bufferSize Size of the download buffer; must be greater than 0.
     * @param listenerHandler Handler on which IkarusPrivacyControlUpdaterListener instances are notified.
     *
     */
    public static void start(final Context context, final String productId, final Object listenerClientData, final int bufferSize, final Handler listenerHandler) {
    	
        // Every check below throws on the caller's thread before the worker thread exists. When a
        // check fails, no listener event is posted.
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (productId == null) {
            throw new NullPointerException("productId cannot be null");
        }
        if (bufferSize <= 0) {
            throw new IllegalPrivacyControlDownloadBufferSizeException(bufferSize);
        }
        if (listenerHandler == null) {
            throw new NullPointerException("handlerForListeners cannot be null");
        }
        if (!IkarusPermissionChecker.hasOwnAppPermission(context, Manifest.permission.INTERNET)) {
            throw new ManifestRequirementsNotMetException(Manifest.permission.INTERNET);
        }
        if (!ProductIdentifierChecker.isValid(productId)) {
            throw new MalformedIkarusProductIdentifierException(productId);
        }

        
        Thread thread = new Thread(new Runnable() {
            
            public void run() {
                // Progress is marked running before Started is posted, so a listener that queries
                // getCurrentUpdateProgress gets a non-null snapshot.
                setInProgress(true);
                setProgressDone(0);
                
                HttpsURLConnection conn = null;
                try {
                    postUpdateStarted(listenerHandler, listenerClientData);
                    URL url = new URL(context.getString(context.getResources().getIdentifier("update_server", "string", context.getPackageName())) + "/cgi-bin/androidprivacycontrol.pl");
                    conn = (HttpsURLConnection) url.openConnection();
                    // Wraps the connection's default factory so each socket of this request is
                    // limited to TLS 1.1 and 1.2.
                    conn.setSSLSocketFactory(new MySSLSocketFactory(conn.getSSLSocketFactory()));
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    
                    // getResponseCode sends the POST, which has no body, and blocks this worker
                    // thread until the status line arrives.
                    int responseCode = conn.getResponseCode();
                    StringBuilder sb = new StringBuilder();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        // Done downloading privacy control database. Let's parse it.
                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                        while ((line = br.readLine()) != null) {
                            // readLine strips line terminators, and each one is replaced with
                            // "\n". Non-empty text passed to the parser therefore always ends with
                            // a newline.
                            sb.append(line).append("\n");
                        }
                        String result = sb.toString();
                        br.close();
                        // All four values are parsed from the same response text. Any exception
                        // here is caught below and reported as DOWNLOAD_ERROR.
                        ArrayList<WeightedPermission> permWList = JSONConverter.convertJSONtoWeightedPermission(result);
                        double threshLow = JSONConverter.extractThreshLow(result);
                        double threshHigh = JSONConverter.extractThreshHigh(result);
                        long serverDbTimestamp = JSONConverter.extractTimestamp(result);
                        
                        // The local database is replaced only when the server timestamp is
                        // strictly greater. With an equal or older timestamp, Progress is skipped,
                        // yet Completed still reports UPDATED.
                        if (WeightsManager.getLastUpdateTimestamp() < serverDbTimestamp) {
                            // Server data is newer: update local database.
                            WeightsManager.updateDatabase(permWList, threshLow, threshHigh, serverDbTimestamp);
                            postUpdateProgress(listenerHandler, listenerClientData);
                        }
                        // Completed is posted after Progress to the same Handler, so listeners see
                        // them in that order.
                        postUpdateCompleted(listenerHandler, listenerClientData, 
                                            PrivacyControlUpdateResult.UPDATED);
                    }
                    else {
                        // Something went wrong with the privacy control download.
                        postUpdateCompleted(listenerHandler, listenerClientData, 
                                            PrivacyControlUpdateResult.CANCELLED);
                    }
                }
                catch (Exception e) {
                    // Catches every Exception, including a failed URL, cast or parse, so listeners
                    // always get exactly one Completed event.
                    Log.e("Error while retrieving app version from udpate server: " + e.getMessage());
                    postUpdateCompleted(listenerHandler, listenerClientData, PrivacyControlUpdateResult.DOWNLOAD_ERROR);
                }
                finally {
                    // Runs on every path, including non-200 responses and exceptions.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    setInProgress(false);
                }
            }
        });
        thread.start();
    }


    /**
     * Starts checking if the version of the privacy database on the
     * Internet is newer that the one retrieved at the last update.
     * 
     * Same semantics and restrictions as {@link #startAvailabilityCheck(Context, String, AvailabilityCheckResultHandler, int)}
     * with a buffer size of 1024.
     * 
     * @param context The context.
     * @param productId Product identifier.
     * @param resultHandler Handles availability result event.
     * 
     */
    public static void startAvailabilityCheck(final Context context, final String productId, final AvailabilityCheckResultHandler resultHandler) {
        // Default buffer size of 1024, matching the short start overload.
        startAvailabilityCheck(context, productId, resultHandler, 1024);
    }


    /**
     * Starts checking if the version of the privacy database on the
     * Internet is newer that the one retrieved at the last update.
     * 
     * If context is null, a NullPointerException will be thrown.
     * If productId is null, a NullPointerException will be thrown.
     * If resultHandler is null, a NullPointerException will be thrown.
     * 
     * If the permission "android.permission.INTERNET" has not been granted
     * to this app, a ManifestRequirementsNotMetException is thrown.
     * 
     * If bufferSize <= 0, an IllegalPrivacyControlDownloadBufferSizeException is thrown.
     * If productId is empty, a MalformedIkarusProductIdentifierException is thrown.
     * 
     * 
     * @param context The context.
     * @param productId Product identifier.
     * @param resultHandler Handles availability result event.
     * @param bufferSize The size of the download buffer; must be greater than 0.
     * 
     */
    public static void startAvailabilityCheck(final Context context, final String productId, final AvailabilityCheckResultHandler resultHandler, final int bufferSize) {
        // Checks run in a different order than in start. productId is only checked for emptiness
        // here, not for full validity.
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (productId == null) {
            throw new NullPointerException("productId cannot be null");
        }
        if (resultHandler == null) {
            throw new NullPointerException("resultHandler cannot be null");
        }
        if (!IkarusPermissionChecker.hasOwnAppPermission(context, Manifest.permission.INTERNET)) {
            throw new ManifestRequirementsNotMetException(Manifest.permission.INTERNET);
        }        
        if (bufferSize <= 0) {
            throw new IllegalPrivacyControlDownloadBufferSizeException(bufferSize);
        }
        if (productId.length() == 0) {
            throw new MalformedIkarusProductIdentifierException(productId);
        }
        
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpsURLConnection conn = null;
                try {
                    URL url = new URL(context.getString(context.getResources().getIdentifier("update_server", "string", context.getPackageName())) + "/cgi-bin/androidprivacycontrol.pl");
                    conn = (HttpsURLConnection) url.openConnection();
                    conn.setSSLSocketFactory(new MySSLSocketFactory(conn.getSSLSocketFactory()));
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    
                    int responseCode = conn.getResponseCode();
                    StringBuilder sb = new StringBuilder();
                    // A status other than 200 is reported through notifyError.
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        
                        String result = sb.toString();
                        br.close();
                        long latestUpdateServerTimestamp = JSONConverter.extractTimestamp(result);
                        // True only for a strictly newer server timestamp; equal timestamps report
                        // no update.
                        boolean isResultAvailable = 
                            WeightsManager.getLastUpdateTimestamp() < latestUpdateServerTimestamp;
                        resultHandler.notifyResult(isResultAvailable);
                    }
                    else {
                        resultHandler.notifyError();
                    }
                }
                catch (Exception e) {
                    // Catches every Exception, including a failed URL, cast or parse, so the
                    // handler is told of the failure.
                    Log.e("Error while retrieving app version from udpate server: " + e.getMessage());
                    resultHandler.notifyError();
                }
                finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });

        thread.start();
    }
}
