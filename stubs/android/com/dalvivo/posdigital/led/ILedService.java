// Stand-in for the POS Digital LED service AIDL interface (com.dalvivo.posdigital.led.ILedService), which no registry serves: only the binder plumbing IMainService uses.
package com.dalvivo.posdigital.led;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ILedService extends IInterface {

    abstract class Stub extends Binder implements ILedService {

        private static final String DESCRIPTOR = "com.dalvivo.posdigital.led.ILedService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process, a proxy for a remote one, null for null. */
        public static ILedService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILedService) {
                return (ILedService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILedService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
