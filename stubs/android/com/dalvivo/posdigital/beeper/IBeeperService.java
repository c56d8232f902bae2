// Stand-in for the POS Digital beeper service AIDL interface (com.dalvivo.posdigital.beeper.IBeeperService), which no registry serves: only the binder plumbing IMainService uses.
package com.dalvivo.posdigital.beeper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IBeeperService extends IInterface {

    abstract class Stub extends Binder implements IBeeperService {

        private static final String DESCRIPTOR = "com.dalvivo.posdigital.beeper.IBeeperService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process, a proxy for a remote one, null for null. */
        public static IBeeperService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBeeperService) {
                return (IBeeperService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IBeeperService {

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
