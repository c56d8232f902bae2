/*
 * Holds the column names used to look up product values in a Cursor, exposed through getters on
 * the single static Companion instance. The extension functions pass these strings to
 * getColumnIndex.
 */
package cielo.orders.domain.product;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ProductsColumnsNames {
    /**
     * Both code columns end in "_COD", not "_CODE". Each string must match the query's column name
     * exactly, or getColumnIndex returns -1 and the read fails.
     */
    private static final String PRIMARY_PRODUCT_CODE = "PRIMARY_PRODUCT_COD";
    private static final String PRIMARY_PRODUCT_ID = "PRIMARY_PRODUCT_ID";
    private static final String PRIMARY_PRODUCT_NAME = "PRIMARY_PRODUCT_NAME";
    private static final String SECONDARY_PRODUCT_CODE = "SECONDARY_PRODUCT_COD";
    private static final String SECONDARY_PRODUCT_ID = "SECONDARY_PRODUCT_ID";
    private static final String SECONDARY_PRODUCT_NAME = "SECONDARY_PRODUCT_NAME";
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * This constructor only delegates to the private one, and it is used once to build the
         * static Companion field.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getPrimaryProductCode() {
            return ProductsColumnsNames.PRIMARY_PRODUCT_CODE;
        }

        public final String getPrimaryProductId() {
            return ProductsColumnsNames.PRIMARY_PRODUCT_ID;
        }

        public final String getPrimaryProductName() {
            return ProductsColumnsNames.PRIMARY_PRODUCT_NAME;
        }

        public final String getSecondaryProductCode() {
            return ProductsColumnsNames.SECONDARY_PRODUCT_CODE;
        }

        public final String getSecondaryProductId() {
            return ProductsColumnsNames.SECONDARY_PRODUCT_ID;
        }

        public final String getSecondaryProductName() {
            return ProductsColumnsNames.SECONDARY_PRODUCT_NAME;
        }
    }
}
