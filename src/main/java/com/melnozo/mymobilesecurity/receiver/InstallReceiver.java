/*
 * Broadcast receiver whose constructor and onReceive do nothing, so any broadcast delivered to it
 * is ignored.
 */
package com.melnozo.mymobilesecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {


    public InstallReceiver() {
        //Empty
    }


    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
