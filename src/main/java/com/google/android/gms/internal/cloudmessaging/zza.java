package com.google.android.gms.internal.cloudmessaging;

import unnamed.CloudMessagingDefaultDelegate;

public final class zza {

    public static volatile zzb a = new CloudMessagingDefaultDelegate(null);

    /**
     * Reads the volatile field, so a delegate replaced on another thread is seen here.
     */
    public static zzb zza() {
        return a;
    }
}
