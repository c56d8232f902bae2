/*
 * Copies the merchant code and logic number from the cursor's current row into a Settings object,
 * using the column names held by Settings' companion. An empty cursor leaves the object unchanged.
 */
package cielo.orders.domain.extension;

import android.database.Cursor;

import cielo.orders.domain.Settings;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsExtensionKt {
    public static final void fillSettings(Settings receiver, Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        if (cursor.getCount() > 0) {
            String merchantCode = cursor.getString(cursor.getColumnIndex(Settings.Companion.getEc()));
            Intrinsics.checkExpressionValueIsNotNull(merchantCode, "cursor.getString(cursor.…ColumnIndex(Settings.EC))");
            receiver.setMerchantCode(merchantCode);
            // The merchant code is already stored at this point, so a null value in this column
            // throws and leaves a half-updated Settings.
            String logicNumber = cursor.getString(cursor.getColumnIndex(Settings.Companion.getPos()));
            Intrinsics.checkExpressionValueIsNotNull(logicNumber, "cursor.getString(cursor.…olumnIndex(Settings.POS))");
            receiver.setLogicNumber(logicNumber);
        }
    }
}
