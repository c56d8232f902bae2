// Stand-in for the POS Digital Mifare reader service AIDL interface (com.dalvivo.posdigital.mifare.IMifareService), which no registry serves: only the binder plumbing IMainService uses.
package com.dalvivo.posdigital.mifare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IMifareService extends IInterface {

    abstract class Stub extends Binder implements IMifareService {

        private static final String DESCRIPTOR = "com.dalvivo.posdigital.mifare.IMifareService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process, a proxy for a remote one, null for null. */
        public static IMifareService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMifareService) {
                return (IMifareService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMifareService {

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
