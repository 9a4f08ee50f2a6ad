/*
 * Client-side link to the store's billing service over a binder. Stub.asInterface turns the binder
 * from the service connection into an IInAppBillingService: the object itself when the service
 * lives in this process, else a Proxy. Each Proxy method hands its arguments to call. call writes
 * them into a parcel after the interface token, runs a blocking transaction with the method's code
 * and returns the reply past its exception header. The method then reads an int, or an optional
 * bundle through readBundle, and recycles the reply.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The store's in-app billing service (version 3), in the form the AIDL compiler gives its
 * interface: the app binds to the store with the action
 * "com.android.vending.billing.InAppBillingService.BIND" and talks to it through this binder.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * Returns the response code that the service writes as a single int in the reply.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * skusBundle holds the product ids under "ITEM_ID_LIST"; the reply holds "RESPONSE_CODE" and
     * the JSON details under "DETAILS_LIST".
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * The reply holds "RESPONSE_CODE" and, when it is 0, the store's purchase screen as a
     * PendingIntent under "BUY_INTENT".
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * The reply holds "RESPONSE_CODE", the owned products and their purchase data and signatures,
     * and "INAPP_CONTINUATION_TOKEN" when more remain.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * Returns the service's response code for consuming the purchase that purchaseToken names.
     */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Base of a service answering in this process (the store's own side of the binder is not part
     * of the app), and the way to the store's binder from a client.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        /**
         * Written as the interface token of every request and used as the key for the local
         * lookup, so it must be identical on both ends of the binder.
         */
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION in declaration order. The service
         * dispatches on the number, so reordering or inserting entries sends calls to the wrong
         * method.
         */
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service itself when it runs in this process, else a proxy that sends each call
         * through the binder.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            // A null binder, as before the service is connected, gives null rather than a proxy.
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder is an object in this process that attached DESCRIPTOR.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IInAppBillingService {
            /**
             * The store's binder; every call goes through it, and asBinder hands it back.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                // No bundle here, and type is the only string after the package name, so the
                // request is token, apiVersion, packageName, type.
                Parcel reply = call(TRANSACTION_isBillingSupported, apiVersion, packageName, null, type);
                try {
                    return reply.readInt();
                } finally {
                    // The reply belongs to this method once call returns, so it is recycled here.
                    reply.recycle();
                }
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
                // The SKU bundle goes after type: token, apiVersion, packageName, type, then a
                // presence flag and the bundle.
                return readBundle(call(TRANSACTION_getSkuDetails, apiVersion, packageName, skusBundle, type));
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                // Strings go in parameter order: sku, type, developerPayload. A null string is
                // written as a null entry, not skipped, so positions never shift.
                return readBundle(call(TRANSACTION_getBuyIntent, apiVersion, packageName, null, sku, type, developerPayload));
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                return readBundle(call(TRANSACTION_getPurchases, apiVersion, packageName, null, type, continuationToken));
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                Parcel reply = call(TRANSACTION_consumePurchase, apiVersion, packageName, null, purchaseToken);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Writes the arguments in the order of the method's parameters (a bundle goes last) and
             * returns the reply, positioned after its exception header.
             */
            private Parcel call(int code, int apiVersion, String packageName, Bundle bundle, String... strings) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token goes first; the receiving side checks it before reading
                    // the arguments.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    for (String string : strings) {
                        data.writeString(string);
                    }
                    // Only getSkuDetails sends a bundle: flag 1 then the bundle, or flag 0 when it
                    // is null. Other codes write nothing for it, even if a bundle is passed.
                    if (code == TRANSACTION_getSkuDetails) {
                        if (bundle != null) {
                            data.writeInt(1);
                            bundle.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                    // Flag 0 makes the transaction synchronous, so this blocks until the service
                    // replies.
                    mRemote.transact(code, data, reply, 0);
                    // Throws the exception the service wrote into the reply, if any, and otherwise
                    // moves past the header to the return value.
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Bundle readBundle(Parcel reply) {
                try {
                    // Mirrors the flag convention of call: a nonzero int means a bundle follows,
                    // and 0 gives null. The reply is recycled either way.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
