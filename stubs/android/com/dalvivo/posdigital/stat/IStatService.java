// Stand-in for the POS Digital statistics service AIDL interface (com.dalvivo.posdigital.stat.IStatService), which no registry serves: only the binder plumbing IMainService uses.
package com.dalvivo.posdigital.stat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IStatService extends IInterface {

    abstract class Stub extends Binder implements IStatService {

        private static final String DESCRIPTOR = "com.dalvivo.posdigital.stat.IStatService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process, a proxy for a remote one, null for null. */
        public static IStatService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IStatService) {
                return (IStatService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IStatService {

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
