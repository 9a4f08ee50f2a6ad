/*
 * Receives incoming SMS broadcasts and stops those whose sender is on the blacklist. The static
 * handler comes from IkarusSmsBlacklist.initialize, and every listener notification is posted to
 * it, so callbacks run on that handler's thread. The listener collection and the handler are
 * static and shared by all receiver instances. For each PDU, onReceive builds a message,
 * filterMessage looks up its sender, and blockAndNotify calls blockSms, aborts the broadcast and
 * posts onSmsBlocked.
 */
package com.telnolin.android.smsblacklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.telnolin.android.internal.smsblacklist.SmsBlacklistManager;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;

public class IkarusSmsBlacklistReceiver extends BroadcastReceiver {

    /**
     * Guards handler, so setHandler cannot swap it while onReceive is processing a broadcast.
     */
    public static final Object lock = new Object();
    public static final SafeListenerCollection<IkarusSmsBlacklistListener> listeners = SafeListenerCollection.newInstance();
    public static Handler handler;

    public static SafeListenerCollection<IkarusSmsBlacklistListener> getListeners(){
        return listeners;
    }

    public static void addListener(IkarusSmsBlacklistListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IkarusSmsBlacklistListener listener) {
        listeners.remove(listener);
    }

    public static void setHandler(Handler handler) {
        synchronized (lock) {
            IkarusSmsBlacklistReceiver.handler = handler;
        }
    }

    public static void notifyListenersAboutChange() {
        // Requires setHandler to have run first; until then handler is null and this call throws
        // NullPointerException.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getListeners().iterate(new SafeListenerCollection.ListenerTask<IkarusSmsBlacklistListener>() {
                    @Override
                    public void doRun(IkarusSmsBlacklistListener listener) {
                        listener.onSmsBlacklistChanged();
                    }
                });
            }
        });
    }

    public static void notifyListenersSmsBlocked(final String blockedSenderNumber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getListeners().iterate(new SafeListenerCollection.ListenerTask<IkarusSmsBlacklistListener>() {
                    @Override
                    public void doRun(IkarusSmsBlacklistListener listener) {
                        listener.onSmsBlocked(blockedSenderNumber);
                    }
                });
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (lock) {
            // A missing handler means initialize never ran, so the broadcast fails with the
            // not-initialized exception.
            if (handler == null)
                throw new IkarusSmsBlacklistNotInitializedException();
            // When the feature is disabled the method returns without aborting, so the SMS reaches
            // other receivers as usual.
            if (!IkarusSmsBlacklist.enabledKey.get(context))
                return;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (Object aPdusObj : pdusObj) {
                    SmsMessage message = null;
                    // A PDU that fails to parse is logged and skipped; the remaining PDUs are
                    // still checked.
                    try {
                        message = SmsMessage.createFromPdu((byte[]) aPdusObj);
                    } catch (Exception e) {
                        Log.e("Creating or processing SMS", e);
                    }
                    if (message != null) {
                        filterMessage(message);
                    }
                }
            }
        }
    }

    public final void filterMessage(SmsMessage message) {
        String senderNumber = message.getOriginatingAddress();
        if (SmsBlacklistManager.isNumberInBlacklist(senderNumber))
            blockAndNotify(senderNumber);
    }

    /**
     * Runs once per matching PDU, so a three-part SMS from a blocked sender calls blockSms three
     * times and posts three onSmsBlocked callbacks.
     */
    public final void blockAndNotify(String senderNumber) {
        SmsBlacklistManager.blockSms(senderNumber);
        abortBroadcast();
        notifyListenersSmsBlocked(senderNumber);
    }

}
