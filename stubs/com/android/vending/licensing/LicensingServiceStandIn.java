/*
 * Stand-in for the Play Store's licensing service, which this machine lacks: a Binder that speaks
 * the service's one call (transaction 1: nonce, package name, result listener) and always answers
 * through the listener's transaction 1 that the app is not licensed. It holds no key and signs
 * nothing, so no answer of it can pass the app's check. A run binds it in place of the service.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class LicensingServiceStandIn extends Binder {
    public static final String SERVICE = "com.android.vending.licensing.ILicensingService";
    public static final String LISTENER = "com.android.vending.licensing.ILicenseResultListener";

    /** The service's answer "not licensed". */
    public static final int NOT_LICENSED = 1;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(SERVICE);
            return true;
        }

        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }

        data.enforceInterface(SERVICE);
        long nonce = data.readLong();
        String packageName = data.readString();
        IBinder listener = data.readStrongBinder();

        Parcel answer = Parcel.obtain();
        try {
            answer.writeInterfaceToken(LISTENER);
            answer.writeInt(NOT_LICENSED);
            answer.writeString(NOT_LICENSED + "|" + nonce + "|" + packageName + "|0|stand-in|" + System.currentTimeMillis());
            answer.writeString("");
            listener.transact(1, answer, null, IBinder.FLAG_ONEWAY);
        } finally {
            answer.recycle();
        }
        return true;
    }
}
