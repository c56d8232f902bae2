// Stand-in for the POS Digital device information service AIDL interface (com.dalvivo.posdigital.info.IInfoService), which no registry serves: only the binder plumbing IMainService uses.
package com.dalvivo.posdigital.info;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IInfoService extends IInterface {

    abstract class Stub extends Binder implements IInfoService {

        private static final String DESCRIPTOR = "com.dalvivo.posdigital.info.IInfoService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process, a proxy for a remote one, null for null. */
        public static IInfoService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInfoService) {
                return (IInfoService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IInfoService {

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
