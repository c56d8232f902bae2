/*
 * Defines a Binder callback with three notifications: success, error with a code and message, and
 * out of paper. Stub is the receiving side, and its onTransact turns each transaction code back
 * into the matching method call. Proxy is the sending side: it writes the interface token and any
 * arguments into a Parcel and sends it one-way, so the caller never waits for a reply. Both sides
 * must agree on the descriptor string, on codes 1 to 3 and on the order of the arguments.
 */
package cielo.printer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPrinterCommunicationServiceCallback extends IInterface {

    void onError(final int code, final String message) throws RemoteException;

    void onSuccess() throws RemoteException;

    void onWithoutPaper() throws RemoteException;

    abstract class Stub extends Binder implements IPrinterCommunicationServiceCallback {
        /**
         * The sender writes this exact string with writeInterfaceToken and the receiver checks it
         * with enforceInterface, so every copy of the literal must stay identical or each call is
         * rejected.
         */
        private static final String DESCRIPTOR = "cielo.printer.service.IPrinterCommunicationServiceCallback";
        /**
         * The wire codes are success 1, error 2 and out of paper 3, and onTransact and Proxy use
         * these numbers as literals.
         */
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onWithoutPaper = 3;

        public Stub() {
            this.attachInterface(this, "cielo.printer.service.IPrinterCommunicationServiceCallback");
        }

        /**
         * A null binder gives null. A same-process object registered under the descriptor is
         * returned directly, and any other binder is wrapped in a new Proxy.
         */
        public static IPrinterCommunicationServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("cielo.printer.service.IPrinterCommunicationServiceCallback");
                return (IPrinterCommunicationServiceCallback) ((localInterface == null || !(localInterface instanceof IPrinterCommunicationServiceCallback)) ? new Stub.Proxy(binder) : (IPrinterCommunicationServiceCallback) localInterface);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Nothing is written to reply because every Proxy call is one-way with a null reply
         * Parcel.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("cielo.printer.service.IPrinterCommunicationServiceCallback");
                    this.onSuccess();
                    return true;
                case 2:
                    data.enforceInterface("cielo.printer.service.IPrinterCommunicationServiceCallback");
                    // The int is read before the string, the same order Proxy.onError writes them,
                    // and swapping either side would garble both values.
                    this.onError(data.readInt(), data.readString());
                    return true;
                case 3:
                    data.enforceInterface("cielo.printer.service.IPrinterCommunicationServiceCallback");
                    this.onWithoutPaper();
                    return true;
                // Descriptor query: it answers with the descriptor string and does no token check.
                case 1598968902:
                    reply.writeString("cielo.printer.service.IPrinterCommunicationServiceCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPrinterCommunicationServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "cielo.printer.service.IPrinterCommunicationServiceCallback";
            }

            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("cielo.printer.service.IPrinterCommunicationServiceCallback");
                    // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting and an
                    // exception thrown by the receiver's onSuccess never reaches this caller.
                    this.mRemote.transact(1, data, (Parcel) null, 1);
                } finally {
                    // Recycled in finally so the pooled Parcel goes back even when transact throws
                    // RemoteException.
                    data.recycle();
                }

            }

            public void onError(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("cielo.printer.service.IPrinterCommunicationServiceCallback");
                    data.writeInt(code);
                    data.writeString(message);
                    this.mRemote.transact(2, data, (Parcel) null, 1);
                } finally {
                    data.recycle();
                }

            }

            public void onWithoutPaper() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("cielo.printer.service.IPrinterCommunicationServiceCallback");
                    this.mRemote.transact(3, data, (Parcel) null, 1);
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
