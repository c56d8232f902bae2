/*
 * Result codes with explicit int values (100 and 101), which stay the same if the constants are
 * reordered; matchesCode compares against that value.
 */
package net.norterel.restotablet.helper;

public enum ResultCodeHelper {
    CASHIER_CLOSED(100),
    CLOSED_ATTENDANCE(101);

    private final int code;

    ResultCodeHelper(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public boolean matchesCode(int position) {
        return this.getCode() == position;
    }
}
