/*
 * Copies values from the row a database Cursor currently points at into a PrimaryProduct.
 * fillPrimaryProduct sets the product's id, name and code. readSecondaryProduct builds one
 * SecondaryProduct from that row's secondary columns and appends it to the product's list. Both
 * methods read only the current row, so the caller must move the cursor before each call. Calling
 * readSecondaryProduct once on each row adds one entry per row. Column names come from
 * ProductsColumnsNames.
 */
package cielo.orders.domain.extension;

import android.database.Cursor;

import cielo.orders.domain.product.PrimaryProduct;
import cielo.orders.domain.product.ProductsColumnsNames;
import cielo.orders.domain.product.SecondaryProduct;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class PrimaryProductExtensionKt {
    public static final void fillPrimaryProduct(PrimaryProduct receiver, Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        // getCount counts rows and ignores the cursor's position, so an empty cursor leaves the
        // receiver unchanged, while a nonempty one must already sit on a valid row.
        if (cursor.getCount() > 0) {
            receiver.setId(cursor.getLong(cursor.getColumnIndex(ProductsColumnsNames.Companion.getPrimaryProductId())));
            String name = cursor.getString(cursor.getColumnIndex(ProductsColumnsNames.Companion.getPrimaryProductName()));
            // A null name throws here, after the id has been set but before the name and code are.
            Intrinsics.checkExpressionValueIsNotNull(name, "cursor.getString(cursor.…es.PRIMARY_PRODUCT_NAME))");
            receiver.setName(name);
            String code = cursor.getString(cursor.getColumnIndex(ProductsColumnsNames.Companion.getPrimaryProductCode()));
            Intrinsics.checkExpressionValueIsNotNull(code, "cursor.getString(cursor.…es.PRIMARY_PRODUCT_CODE))");
            receiver.setCode(code);
        }
    }

    public static final void readSecondaryProduct(PrimaryProduct receiver, Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        if (cursor.getCount() > 0) {
            // This adds to the live list the getter returns. Duplicates are not checked, so
            // reading the same row twice adds two equal entries.
            ArrayList<SecondaryProduct> secondaryProducts = receiver.getSecondaryProducts();
            long id = cursor.getLong(cursor.getColumnIndex(ProductsColumnsNames.Companion.getSecondaryProductId()));
            String code = cursor.getString(cursor.getColumnIndex(ProductsColumnsNames.Companion.getSecondaryProductCode()));
            Intrinsics.checkExpressionValueIsNotNull(code, "cursor.getString(cursor.….SECONDARY_PRODUCT_CODE))");
            String name = cursor.getString(cursor.getColumnIndex(ProductsColumnsNames.Companion.getSecondaryProductName()));
            Intrinsics.checkExpressionValueIsNotNull(name, "cursor.getString(cursor.….SECONDARY_PRODUCT_NAME))");
            secondaryProducts.add(new SecondaryProduct(id, code, name));
        }
    }
}
