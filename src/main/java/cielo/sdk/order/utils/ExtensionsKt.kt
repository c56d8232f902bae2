/*
 * Converts the domain order, item and payment objects into their parcelable counterparts. The
 * order conversion maps each of its items and payments through the other two converters. It copies
 * the client ID and access token from the optional credentials, so null credentials leave both
 * fields null.
 */
package cielo.sdk.order.utils

import cielo.orders.aidl.ParcelableItem
import cielo.orders.aidl.ParcelableOrder
import cielo.orders.aidl.ParcelableTransaction
import cielo.orders.domain.Credentials
import cielo.orders.domain.Item
import cielo.orders.domain.Order
import cielo.sdk.order.payment.Payment

import com.google.gson.Gson

/**
 * Arguments are passed by position, so their order must follow the ParcelableOrder constructor's
 * parameter order.
 */
fun Order.toParcelable(credentials: Credentials?): ParcelableOrder {
    with(this) {
        return ParcelableOrder(
                id,
                number,
                reference,
                status,
                credentials?.clientID,
                credentials?.accessToken,
                createdAt,
                releaseDate,
                updatedAt,
                items.map { it.toParcelable() },
                notes,
                payments.map { it.toParcelable() },
                price,
                pendingAmount,
                paidAmount,
                type
        )
    }
}

fun Item.toParcelable(): ParcelableItem {
    with(this) {
        return ParcelableItem(
                id,
                sku,
                name,
                description,
                unitPrice,
                amount,
                quantity,
                unitOfMeasure,
                details,
                reference
        )
    }
}

fun Payment.toParcelable(): ParcelableTransaction {
    // The payment fields are serialized with Gson into a single JSON string because the
    // transaction takes them in a String slot.
    val paymentFields: String= Gson().toJson(this.paymentFields)
    with(this) {
        return ParcelableTransaction(
                id,
                externalId,
                description,
                cieloCode,
                authCode,
                brand,
                mask,
                terminal,
                amount,
                paymentFields,
                discountedAmount,
                accessKey
        )
    }
}
