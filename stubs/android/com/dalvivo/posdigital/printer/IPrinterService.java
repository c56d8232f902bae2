// Stand-in for the POS Digital printer service AIDL interface (com.dalvivo.posdigital.printer.IPrinterService), which no registry serves: only the binder plumbing IMainService uses.
package com.dalvivo.posdigital.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IPrinterService extends IInterface {

    abstract class Stub extends Binder implements IPrinterService {

        private static final String DESCRIPTOR = "com.dalvivo.posdigital.printer.IPrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process, a proxy for a remote one, null for null. */
        public static IPrinterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrinterService) {
                return (IPrinterService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPrinterService {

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
