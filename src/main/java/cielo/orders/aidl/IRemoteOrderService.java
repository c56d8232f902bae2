/*
 * Defines a binder interface for an order service, with a stub and a proxy that let one process
 * call order and transaction operations in another. A caller gets an IRemoteOrderService from
 * asInterface. When the binder lives in another process, that object is a Proxy: it writes the
 * interface token and the arguments into a Parcel, sends them under a transaction code, then reads
 * an exception slot and the result back. On the service side, Stub.onTransact matches the code,
 * checks the token, reads the arguments in the same order, calls the concrete implementation and
 * writes the reply. Both sides must share the descriptor, the code constants and the exact field
 * order of every parcel.
 */
package cielo.orders.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method maps to one transaction code in Stub. createDraftOrder and update declare no checked
 * exception, so the proxy's unchecked rethrow carries their transport failures to the caller.
 */
public interface IRemoteOrderService extends IInterface {
    ParcelableOrder createDraftOrder(String identification);

    boolean update(ParcelableOrder order);

    /**
     * Returns null when the service answers with a null list, because the proxy rebuilds the reply
     * with createTypedArrayList.
     */
    List<ParcelableTransaction> findPromoTransactionInRange(long maxTransactions, long minDate) throws RemoteException;

    ParcelableResultOrders retrieveOrders(int currentPage, int pageSize, String startDate, String endDate) throws RemoteException;

    boolean saveTransaction(ParcelableTransaction transaction, String merchantKey) throws RemoteException;

    boolean saveCancellation(ParcelableTransaction originalTransaction, ParcelableTransaction cancellationTransaction, String merchantKey) throws RemoteException;

    ParcelableOrder findOrder(long maxTransactions, String user, String password) throws RemoteException;

    ParcelableTransaction findPaymentTransaction(long id, String user, String password) throws RemoteException;

    ParcelableOrder retrieveOrderById(String id) throws RemoteException;

    ParcelableOrder findOrderByTransactionDateAndAuthCode(String transactionDate, String authCode) throws RemoteException;

    boolean saveTransactionFromJSON(String transaction, String merchantKey) throws RemoteException;

    void refreshOrdersFromServer() throws RemoteException;

    /**
     * Base class for the service implementation. A subclass implements the interface methods and
     * is handed out as the binder itself, so incoming calls reach onTransact.
     */
    public static abstract class Stub extends Binder implements IRemoteOrderService {
        /**
         * Written as the first item of every request and checked by enforceInterface before any
         * argument is read, so the proxy and the stub must use the identical string.
         */
        private static final String DESCRIPTOR = "cielo.orders.aidl.IRemoteOrderService";

        /**
         * The proxy passes these codes to transact and onTransact switches on them, so each code
         * must be unique and the same on both ends. They start at 1, which keeps them apart from
         * the framework's reserved codes such as INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_createDraftOrder = 1;
        static final int TRANSACTION_findOrder = 6;
        static final int TRANSACTION_findOrderByTransactionDateAndAuthCode = 9;
        static final int TRANSACTION_findPaymentTransaction = 7;
        static final int TRANSACTION_findPromoTransactionInRange = 8;
        static final int TRANSACTION_refreshOrdersFromServer = 12;
        static final int TRANSACTION_retrieveOrderById = 11;
        static final int TRANSACTION_retrieveOrders = 3;
        static final int TRANSACTION_saveCancellation = 5;
        static final int TRANSACTION_saveTransaction = 4;
        static final int TRANSACTION_saveTransactionFromJSON = 10;
        static final int TRANSACTION_update = 2;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface find it when
         * the caller runs in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder was created in this process, the
         * registered object is returned directly and calls skip parceling entirely; otherwise
         * every call goes through a Proxy that wraps the binder.
         */
        public static IRemoteOrderService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface in = binder.queryLocalInterface(DESCRIPTOR);

                if ((in != null) && (in instanceof IRemoteOrderService)) {
                    return (IRemoteOrderService)in;
                } else {
                    return new IRemoteOrderService.Stub.Proxy(binder);
                }
            }
        }

        /**
         * The stub is the binder itself, so it returns this.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on the service side for each incoming call and returns true when the code was
         * handled here. Every branch writes writeNoException before any result, because the proxy
         * calls readException first and expects an empty exception header there.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean hasDefault = false;

            switch (code) {
                // Answers the framework's descriptor query without reading any arguments.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);

                    hasDefault = true;
                    break;

                case TRANSACTION_createDraftOrder:
                    // Rejects the call when the parcel does not start with the matching interface
                    // token, and this check runs before any argument is consumed.
                    data.enforceInterface(DESCRIPTOR);

                    ParcelableOrder aOrder = createDraftOrder(data.readString());

                    reply.writeNoException();

                    // A leading 1 means a parcelled order follows and 0 means null, and the proxy
                    // reads this flag before calling CREATOR. The flag 1 given to writeToParcel
                    // marks the object as a return value.
                    if (aOrder != null) {
                        reply.writeInt(1);

                        aOrder.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    hasDefault = true;
                    break;

                case TRANSACTION_update:
                    data.enforceInterface(DESCRIPTOR);

                    boolean placeholder_1;

                    ParcelableOrder orderAux = null;

                    // The proxy writes 0 for a null order, so in that case update receives null.
                    if (data.readInt() != 0) {
                        orderAux = (ParcelableOrder) ParcelableOrder.CREATOR.createFromParcel(data);
                    }

                    placeholder_1 = update(orderAux);

                    reply.writeNoException();

                    // Booleans travel as ints: 1 for true and 0 for false. The proxy treats any
                    // nonzero value as true.
                    reply.writeInt(placeholder_1 ? 1 : 0);

                    hasDefault = true;
                    break;

                case TRANSACTION_retrieveOrders:
                    data.enforceInterface(DESCRIPTOR);

                    // Java evaluates arguments left to right, so the two ints and two strings are
                    // read in the proxy's write order: page, page size, start date, end date.
                    ParcelableResultOrders resultOrder = this.retrieveOrders(data.readInt(), data.readInt(), data.readString(), data.readString());

                    reply.writeNoException();

                    if (resultOrder != null) {
                        reply.writeInt(1);

                        resultOrder.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    hasDefault = true;
                    break;

                case TRANSACTION_saveTransaction:
                    data.enforceInterface(DESCRIPTOR);

                    boolean placeholder_2;

                    ParcelableTransaction transactionAux = null;

                    // The optional transaction comes before the merchant key, so it must be
                    // consumed first. The readString in the call below then lands on the key.
                    if (data.readInt() != 0) {
                        transactionAux = (ParcelableTransaction) ParcelableTransaction.CREATOR.createFromParcel(data);
                    }

                    placeholder_2 = this.saveTransaction(transactionAux, data.readString());

                    reply.writeNoException();

                    reply.writeInt(placeholder_2 ? 1 : 0);

                    hasDefault = true;
                    break;

                case TRANSACTION_saveCancellation:
                    data.enforceInterface(DESCRIPTOR);

                    boolean placeholder_3;

                    // Two presence flags, each followed by its transaction when set, come before
                    // the merchant key. Reading the original first and then the cancellation
                    // mirrors the proxy's write order.
                    ParcelableTransaction transactionOne = null;

                    if (data.readInt() != 0) {
                        transactionOne = (ParcelableTransaction) ParcelableTransaction.CREATOR.createFromParcel(data);
                    }

                    ParcelableTransaction transactionTwo = null;

                    if (data.readInt() != 0) {
                        transactionTwo = (ParcelableTransaction) ParcelableTransaction.CREATOR.createFromParcel(data);
                    }
                    placeholder_3 = this.saveCancellation(transactionOne, transactionTwo, data.readString());

                    reply.writeNoException();

                    reply.writeInt(placeholder_3 ? 1 : 0);

                    hasDefault = true;
                    break;

                case TRANSACTION_findOrder:
                    data.enforceInterface(DESCRIPTOR);
                    // The long is read before both strings to match the order in which
                    // Proxy.findOrder writes them.
                    ParcelableOrder aOrder_2 = findOrder(data.readLong(), data.readString(), data.readString());

                    reply.writeNoException();
                    if (aOrder_2 != null) {
                        reply.writeInt(1);
                        aOrder_2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    hasDefault = true;
                    break;


                case TRANSACTION_findPaymentTransaction:
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as findOrder: one long followed by two strings, with the result
                    // sent as a presence flag plus an optional transaction.
                    ParcelableTransaction aTransaction = findPaymentTransaction(data.readLong(), data.readString(), data.readString());

                    reply.writeNoException();
                    if (aTransaction != null) {
                        reply.writeInt(1);
                        aTransaction.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    hasDefault = true;
                    break;

                case TRANSACTION_findPromoTransactionInRange:
                    data.enforceInterface(DESCRIPTOR);
                    List<ParcelableTransaction> transactions = findPromoTransactionInRange(data.readLong(), data.readLong());

                    reply.writeNoException();
                    // writeTypedList writes the size and then each element. A null list is sent as
                    // size -1 and reads back as null in the proxy.
                    reply.writeTypedList(transactions);
                    hasDefault = true;
                    break;

                case TRANSACTION_findOrderByTransactionDateAndAuthCode:
                    data.enforceInterface(DESCRIPTOR);
                    ParcelableOrder aOrder_3 = findOrderByTransactionDateAndAuthCode(data.readString(), data.readString());

                    reply.writeNoException();

                    if (aOrder_3 != null) {
                        reply.writeInt(1);
                        aOrder_3.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    hasDefault = true;
                    break;

                case TRANSACTION_saveTransactionFromJSON:
                    data.enforceInterface(DESCRIPTOR);

                    // Both strings are read in the proxy's order: transaction text first, then the
                    // merchant key.
                    boolean placeholder_4 = this.saveTransactionFromJSON(data.readString(), data.readString());

                    reply.writeNoException();
                    reply.writeInt(placeholder_4 ? 1 : 0);

                    hasDefault = true;
                    break;

                case TRANSACTION_retrieveOrderById:
                    data.enforceInterface(DESCRIPTOR);

                    ParcelableOrder aOrder_4 = retrieveOrderById(data.readString());

                    reply.writeNoException();

                    if (aOrder_4 != null) {
                        reply.writeInt(1);
                        aOrder_4.writeToParcel(reply, 1);

                    } else {
                        reply.writeInt(0);
                    }

                    hasDefault = true;
                    break;

                case TRANSACTION_refreshOrdersFromServer:
                    data.enforceInterface(DESCRIPTOR);

                    // No value is written, only the empty exception header, so the proxy just
                    // checks for a failure.
                    refreshOrdersFromServer();

                    reply.writeNoException();
                    hasDefault = true;
                    break;

             default:
                    // Any code not listed above goes to Binder's own handling, which covers its
                    // built-in codes and otherwise returns false.
                    hasDefault = super.onTransact(code, data, reply, flags);
                    break;
            }

            return hasDefault;
        }


        /**
         * Client-side implementation used when the service binder belongs to another process. Each
         * method packs its arguments, blocks in transact until the reply arrives because the flags
         * are 0, and then unpacks the result.
         */
        private static class Proxy implements IRemoteOrderService {

            /**
             * Receives every transact call and is returned by asBinder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ParcelableOrder createDraftOrder(String identification) {
                // This method declares no checked exception, so any failure, RemoteException
                // included, is caught here and rethrown unchecked through sneakyThrow.
                try {
                    // Both parcels come from the shared pool and are recycled in finally. That
                    // returns them to the pool whether transact succeeds or throws.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeString(identification);

                        this.mRemote.transact(TRANSACTION_createDraftOrder, data, reply, 0);

                        // Throws on the client side if the service wrote an exception in place of
                        // writeNoException.
                        reply.readException();

                        ParcelableOrder _result = null;

                        if (reply.readInt() != 0) {
                            _result = (ParcelableOrder) ParcelableOrder.CREATOR.createFromParcel(reply);
                        }

                        return _result;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public boolean update(ParcelableOrder order){
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken(DESCRIPTOR);

                        if (order!= null) {
                            data.writeInt(1);
                            // Writes flag 0 here, unlike the stub's replies, because the order is
                            // an argument and not a return value.
                            order.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }

                        // Same unchecked-rethrow path as createDraftOrder, since update also
                        // declares no RemoteException.
                        mRemote.transact(TRANSACTION_update, data, reply, 0);

                        reply.readException();
                        return reply.readInt() != 0;

                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public List<ParcelableTransaction> findPromoTransactionInRange(long maxTransactions, long minDate) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(maxTransactions);
                    data.writeLong(minDate);
                    mRemote.transact(TRANSACTION_findPromoTransactionInRange, data, reply, 0);
                    reply.readException();
                    // Yields null when the service sent a null list; otherwise it builds a new
                    // ArrayList using the transaction CREATOR.
                    return reply.createTypedArrayList(ParcelableTransaction.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelableOrder retrieveOrderById(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    this.mRemote.transact(TRANSACTION_retrieveOrderById, data, reply, 0);

                    reply.readException();

                    ParcelableOrder _result = null;

                    // Reads the presence flag written by the stub; 0 means the service returned
                    // null.
                    if(reply.readInt() != 0) {
                        _result = (ParcelableOrder) ParcelableOrder.CREATOR.createFromParcel(reply);
                    }
                    else _result = null;

                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelableResultOrders retrieveOrders(int currentPage, int pageSize, String startDate, String endDate) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order must match the stub's read order: page, page size, start
                    // date, end date.
                    data.writeInt(currentPage);
                    data.writeInt(pageSize);
                    data.writeString(startDate);
                    data.writeString(endDate);
                    this.mRemote.transact(TRANSACTION_retrieveOrders, data, reply, 0);

                    reply.readException();

                    ParcelableResultOrders _result = null;

                    if(reply.readInt() != 0) {
                        _result = (ParcelableResultOrders) ParcelableResultOrders.CREATOR.createFromParcel(reply);
                    }
                    else _result = null;

                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean saveTransaction(ParcelableTransaction transaction, String merchantKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if (transaction != null) {
                        data.writeInt(1);
                        transaction.writeToParcel(data, 0);

                    } else {
                        data.writeInt(0);
                    }

                    // Written after the optional transaction, which is where the stub reads it.
                    data.writeString(merchantKey);
                    mRemote.transact(TRANSACTION_saveTransaction, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean saveCancellation(ParcelableTransaction originalTransaction, ParcelableTransaction cancellationTransaction, String merchantKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Sends the original transaction, then the cancellation, each as a flag plus
                    // an optional body, and finally the merchant key.
                    if (originalTransaction != null) {
                        data.writeInt(1);
                        originalTransaction.writeToParcel(data, 0);

                    } else {
                        data.writeInt(0);
                    }

                    if (cancellationTransaction != null) {
                        data.writeInt(1);
                        cancellationTransaction.writeToParcel(data, 0);

                    } else {
                        data.writeInt(0);
                    }

                    data.writeString(merchantKey);
                    mRemote.transact(TRANSACTION_saveCancellation, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public ParcelableOrder findOrder(long maxTransactions, String user, String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The long goes before the two credential strings, matching the stub's
                    // readLong followed by two readString calls.
                    data.writeLong(maxTransactions);
                    data.writeString(user);
                    data.writeString(password);
                    this.mRemote.transact(TRANSACTION_findOrder, data, reply, 0);

                    reply.readException();

                    ParcelableOrder _result = null;

                    if(reply.readInt() != 0) {
                        _result = (ParcelableOrder) ParcelableOrder.CREATOR.createFromParcel(reply);
                    }
                    else _result = null;

                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelableTransaction findPaymentTransaction(long id, String user, String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The id is written as a long ahead of the two strings, in the order the stub
                    // reads them.
                    data.writeLong(id);
                    data.writeString(user);
                    data.writeString(password);
                    this.mRemote.transact(TRANSACTION_findPaymentTransaction, data, reply, 0);

                    reply.readException();

                    ParcelableTransaction _result = null;

                    if(reply.readInt() != 0) {
                        _result = (ParcelableTransaction) ParcelableTransaction.CREATOR.createFromParcel(reply);
                    }
                    else _result = null;

                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelableOrder findOrderByTransactionDateAndAuthCode(String transactionDate, String authCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The date is written before the auth code, and the stub passes them to the
                    // implementation in that order.
                    data.writeString(transactionDate);
                    data.writeString(authCode);
                    this.mRemote.transact(TRANSACTION_findOrderByTransactionDateAndAuthCode, data, reply, 0);

                    reply.readException();

                    ParcelableOrder _result = null;

                    if(reply.readInt() != 0) {
                        _result = (ParcelableOrder) ParcelableOrder.CREATOR.createFromParcel(reply);
                    }
                    else _result = null;

                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean saveTransactionFromJSON(String transaction, String merchantKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // _result is set inside the try block and returned only after both parcels are
                // recycled. If transact or readException throws, the exception propagates and no
                // value is returned.
                boolean _result;

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(transaction);
                    data.writeString(merchantKey);
                    this.mRemote.transact(TRANSACTION_saveTransactionFromJSON, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;

                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public void refreshOrdersFromServer() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the interface token. The reply carries no value, but
                    // readException still surfaces any failure raised by the service.
                    this.mRemote.transact(TRANSACTION_refreshOrdersFromServer, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Rethrows any throwable, checked ones included, without declaring it.
             */
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased, so the throwable is thrown unchanged. The declared
                // RuntimeException return type only lets callers write throw sneakyThrow(...) so
                // the compiler accepts that the method ends there.
                throw (T) thrown;
            }
        }
    }
}
