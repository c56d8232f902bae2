// Stand-in for the POS Digital camera service AIDL interface (com.dalvivo.posdigital.camera.ICameraService), which no registry serves: only the binder plumbing IMainService uses.
package com.dalvivo.posdigital.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ICameraService extends IInterface {

    abstract class Stub extends Binder implements ICameraService {

        private static final String DESCRIPTOR = "com.dalvivo.posdigital.camera.ICameraService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process, a proxy for a remote one, null for null. */
        public static ICameraService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICameraService) {
                return (ICameraService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICameraService {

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
