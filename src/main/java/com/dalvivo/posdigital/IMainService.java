/*
 * Gives a client one Binder entry point from which it fetches separate sub-service interfaces:
 * IPrinterService, ICardService, IMifareService, ILedService, ICameraService, IBeeperService,
 * IInfoService and IStatService. A client gets an IMainService through Stub.asInterface and then
 * calls a getter. Proxy sends a synchronous transaction that carries only the interface token. The
 * service's onTransact calls its own getter and replies with a no-exception header followed by the
 * sub-service binder, and Proxy wraps that binder with the sub-interface's own Stub.asInterface.
 * DESCRIPTOR and transaction codes 1 to 8 form the contract both sides share.
 */
package com.dalvivo.posdigital;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalvivo.posdigital.beeper.IBeeperService;
import com.dalvivo.posdigital.camera.ICameraService;
import com.dalvivo.posdigital.card.ICardService;
import com.dalvivo.posdigital.info.IInfoService;
import com.dalvivo.posdigital.led.ILedService;
import com.dalvivo.posdigital.mifare.IMifareService;
import com.dalvivo.posdigital.printer.IPrinterService;
import com.dalvivo.posdigital.stat.IStatService;

public interface IMainService extends IInterface {
    IPrinterService getPrinter() throws RemoteException;
    ICardService getCard() throws RemoteException;
    IMifareService getMifare() throws RemoteException;
    ILedService getLed() throws RemoteException;
    ICameraService getCamera() throws RemoteException;
    IBeeperService getBeeper() throws RemoteException;
    IInfoService getInfo() throws RemoteException;
    IStatService getStatistic() throws RemoteException;

    abstract class Stub extends Binder implements com.dalvivo.posdigital.IMainService {
        /**
         * Proxy writes this as the interface token and onTransact checks it. It is also the answer
         * to descriptor queries and the key asInterface uses to find a same-process object.
         */
        private static final String DESCRIPTOR = "com.dalvivo.posdigital.IMainService";
        /**
         * Proxy and onTransact both use these constants, so client and service must be built with
         * the same numbering or a call reaches the wrong getter.
         */
        static final int TRANSACTION_getPrinter = 1;
        static final int TRANSACTION_getCard = 2;
        static final int TRANSACTION_getMifare = 3;
        static final int TRANSACTION_getLed = 4;
        static final int TRANSACTION_getCamera = 5;
        static final int TRANSACTION_getBeeper = 6;
        static final int TRANSACTION_getInfo = 7;
        static final int TRANSACTION_getStatistic = 8;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface find this object, so asInterface
         * returns it directly instead of a Proxy when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process IMainService is returned as is, and any other
         * binder gets a fresh Proxy on each call.
         */
        public static com.dalvivo.posdigital.IMainService asInterface(IBinder binder) {
            IMainService theIMainService = null;
            if ((binder != null)) {
                IInterface iin= binder.queryLocalInterface(DESCRIPTOR);
                if (((iin != null)) &&
                        ((iin instanceof com.dalvivo.posdigital.IMainService))) {
                    theIMainService = (com.dalvivo.posdigital.IMainService) iin;
                } else {
                    theIMainService = new Proxy(binder);
                }
            }

            return theIMainService;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The framework's descriptor query is answered before any token check, unlike the
                // getter cases.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                // Each getter case keeps the same order: verify the token, call the
                // implementation, write the no-exception header, then write the binder. The header
                // must come first because Proxy calls readException before readStrongBinder.
                case TRANSACTION_getPrinter:
                    data.enforceInterface(DESCRIPTOR);

                    IPrinterService printer = getPrinter();
                    reply.writeNoException();

                    // A null printer is written as a null binder, so the reply keeps the layout
                    // Proxy expects instead of failing.
                    reply.writeStrongBinder((printer != null) ? printer.asBinder() : null);
                    return true;

                case TRANSACTION_getCard:
                    data.enforceInterface(DESCRIPTOR);

                    ICardService card = getCard();
                    reply.writeNoException();

                    reply.writeStrongBinder((card != null) ? card.asBinder() : null);
                    return true;

                case TRANSACTION_getMifare:
                    data.enforceInterface(DESCRIPTOR);

                    IMifareService mifare = getMifare();
                    reply.writeNoException();

                    reply.writeStrongBinder((mifare != null) ? mifare.asBinder() : null);
                    return true;

                case TRANSACTION_getLed:
                    data.enforceInterface(DESCRIPTOR);

                    ILedService led = getLed();
                    reply.writeNoException();

                    reply.writeStrongBinder((led != null) ? led.asBinder() : null);
                    return true;

                case TRANSACTION_getCamera:
                    data.enforceInterface(DESCRIPTOR);

                    ICameraService camera = getCamera();
                    reply.writeNoException();

                    reply.writeStrongBinder((camera != null) ? camera.asBinder() : null);
                    return true;

                case TRANSACTION_getBeeper:
                    data.enforceInterface(DESCRIPTOR);

                    IBeeperService beeper = getBeeper();
                    reply.writeNoException();

                    reply.writeStrongBinder((beeper != null) ? beeper.asBinder() : null);
                    return true;

                case TRANSACTION_getInfo:
                    data.enforceInterface(DESCRIPTOR);

                    IInfoService info = getInfo();
                    reply.writeNoException();

                    reply.writeStrongBinder((info != null) ? info.asBinder() : null);
                    return true;

                // The last code, 8; a code above 8 falls to the default branch.
                case TRANSACTION_getStatistic:
                    data.enforceInterface(DESCRIPTOR);

                    IStatService statistic = getStatistic();
                    reply.writeNoException();

                    reply.writeStrongBinder((statistic != null) ? statistic.asBinder() : null);
                    return true;

                default:
                    break;
            }
            // Codes this switch does not handle go to Binder's default onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.dalvivo.posdigital.IMainService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public IPrinterService getPrinter() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so transact blocks until the service has
                    // filled reply.
                    mRemote.transact(TRANSACTION_getPrinter, data, reply, 0);

                    // Rethrows an exception the service wrote in place of the header. Otherwise it
                    // consumes the header, so the next read lands on the binder.
                    reply.readException();
                    IBinder printerBinder = reply.readStrongBinder();

                    // The printer interface's own asInterface turns the raw binder into either a
                    // same-process object or a proxy for that interface.
                    IPrinterService printer = IPrinterService.Stub.asInterface(printerBinder);

                    return printer;
                } finally {
                    // Both Parcels return to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public ICardService getCard() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same round trip as getPrinter, using code 2 and the card interface's
                    // asInterface.
                    mRemote.transact(TRANSACTION_getCard, data, reply, 0);

                    reply.readException();
                    IBinder cardBinder = reply.readStrongBinder();

                    ICardService card = ICardService.Stub.asInterface(cardBinder);

                    return card;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IMifareService getMifare() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 3, the Mifare sub-service, follows the same request and reply layout.
                    mRemote.transact(TRANSACTION_getMifare, data, reply, 0);

                    reply.readException();
                    IBinder mifareBinder = reply.readStrongBinder();

                    IMifareService mifare = IMifareService.Stub.asInterface(mifareBinder);

                    return mifare;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ILedService getLed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 4; the reply holds the header and then the LED binder, read in that
                    // order.
                    mRemote.transact(TRANSACTION_getLed, data, reply, 0);

                    reply.readException();
                    IBinder ledBinder = reply.readStrongBinder();

                    ILedService led = ILedService.Stub.asInterface(ledBinder);

                    return led;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ICameraService getCamera() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 5 for the camera, and a RemoteException from transact propagates to the
                    // caller after both Parcels are recycled.
                    mRemote.transact(TRANSACTION_getCamera, data, reply, 0);

                    reply.readException();
                    IBinder cameraBinder = reply.readStrongBinder();

                    ICameraService camera = ICameraService.Stub.asInterface(cameraBinder);

                    return camera;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBeeperService getBeeper() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 6, the beeper, with the same synchronous flag 0.
                    mRemote.transact(TRANSACTION_getBeeper, data, reply, 0);

                    reply.readException();
                    IBinder beeperBinder = reply.readStrongBinder();

                    IBeeperService beeper = IBeeperService.Stub.asInterface(beeperBinder);

                    return beeper;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IInfoService getInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 7; the info binder comes after the no-exception header.
                    mRemote.transact(TRANSACTION_getInfo, data, reply, 0);

                    reply.readException();
                    IBinder infoBinder = reply.readStrongBinder();

                    IInfoService info = IInfoService.Stub.asInterface(infoBinder);

                    return info;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IStatService getStatistic() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 8, the highest code the service handles, for the statistics
                    // sub-service.
                    mRemote.transact(TRANSACTION_getStatistic, data, reply, 0);

                    reply.readException();
                    IBinder statisticBinder = reply.readStrongBinder();

                    IStatService statistic = IStatService.Stub.asInterface(statisticBinder);

                    return statistic;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same DESCRIPTOR the service registers, locally and without a
             * transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
