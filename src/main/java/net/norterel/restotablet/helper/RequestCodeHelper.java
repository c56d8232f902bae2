/*
 * Request codes as enum constants, matched back from an int by declaration index, so adding or
 * reordering constants shifts the code of every later constant.
 */
package net.norterel.restotablet.helper;

public enum RequestCodeHelper {
    OPEN_CASHIER,
    CLOSE_CASHIER,
    PERFIL,
    CLOSE_ATTENDANCE,
    TRANSFER_ORDER,
    EXCLUDE_ORDER,
    REQUEST_PRINT_BILL,
    VIEW_BILL,
    PENDING_ORDERS,
    NEW_ORDER,
    SETTINGS,
    BLUETOOTH_SETTINGS,
    ENABLE_BLUETOOTH,
    PAG_SEGURO_PAYMENT,
    REDE_SELECT_PAYMENT_TYPE,
    INTEGRATION_PAYMENT,
    INTEGRATION_PRINTER,
    INTERNAL_PAYMENT,
    REDE_DO_PAYMENT,
    LOCAL_PERMISSIONS;

    /**
     * True when position equals this constant's zero-based declaration index, e.g. CLOSE_CASHIER
     * matches 1 and LOCAL_PERMISSIONS matches 19.
     */
    public boolean matchesOrdinal(int position) {
        return this.ordinal() == position;
    }
}
