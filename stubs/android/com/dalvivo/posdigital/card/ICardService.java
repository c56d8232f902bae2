// Stand-in for the POS Digital card reader service AIDL interface (com.dalvivo.posdigital.card.ICardService), which no registry serves: only the binder plumbing IMainService uses.
package com.dalvivo.posdigital.card;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ICardService extends IInterface {

    abstract class Stub extends Binder implements ICardService {

        private static final String DESCRIPTOR = "com.dalvivo.posdigital.card.ICardService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process, a proxy for a remote one, null for null. */
        public static ICardService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICardService) {
                return (ICardService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICardService {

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
