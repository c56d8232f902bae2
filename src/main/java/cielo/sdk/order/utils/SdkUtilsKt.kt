/*
 * Reads terminal configuration from content providers and resolves a PaymentCode into a primary
 * and a secondary product code. getPaymentCodes turns each code into a pair of name fragments.
 * getPaymentMethod searches the products built by getPaymentTypes for those fragments, and
 * getPaymentTypes groups provider rows into primary products that carry their secondary products.
 * checkMerchantCodeEnabled separately scans a settings provider for a merchant code, and isLioV2
 * reads a system property.
 */
package cielo.sdk.order.utils

import android.content.Context
import android.net.Uri

import cielo.orders.domain.Settings
import cielo.orders.domain.extension.addSecondaryProduct
import cielo.orders.domain.extension.build
import cielo.orders.domain.product.PrimaryProduct
import cielo.orders.domain.product.ProductsColumnsNames
import cielo.sdk.order.payment.PaymentCode
import cielo.sdk.order.payment.PaymentMethod
import cielo.sdk.ordermanager.R

import java.util.NoSuchElementException

/**
 * The property defaults to "V1" when unset, so only an exact "V2" returns true.
 */
fun isLioV2(): Boolean {
    val version: String? = System.getProperty("cielo.lio.version", "V1")
    if(version != null) {
        return version == "V2"
    }
    return false
}
/**
 * Returns true as soon as any row's EC column equals ec; a null cursor or no matching row returns
 * false.
 */
fun checkMerchantCodeEnabled(context: Context, ec: String): Boolean {
    val settingsUri = Uri.parse("content://com.m4u.cielomobile.provider/aplicativo")
    context.contentResolver.query(settingsUri, null, null, null, null)?.run {
        moveToFirst()
        Settings().build(this)
        val columnIndex = getColumnIndex(Settings.EC)
        // Rewinds to before the first row so that the loop's first moveToNext checks row 0, which
        // moveToFirst had already positioned on.
        moveToPosition(-1)
        while (moveToNext()) {
            if (ec == getString(columnIndex)) {
                close()
                return true
            }
        }
        close()
    }
    return false
}

@Throws(NoSuchElementException::class, IllegalStateException::class)
fun getPaymentCodes(context: Context, code: PaymentCode): PaymentMethod {
    lateinit var paymentMethod: PaymentMethod
    // Each listed code becomes a fixed pair of name fragments; any other code yields an empty
    // PaymentMethod without querying products.
    paymentMethod = when (code) {
        PaymentCode.DEBITO_AVISTA -> getPaymentMethod(context, "DEBITO", "VISTA")
        PaymentCode.DEBITO_PREDATADO -> getPaymentMethod(context, "DEBITO", "PRE")
        PaymentCode.CREDITO_AVISTA -> getPaymentMethod(context, "CREDITO", "VISTA")
        PaymentCode.CREDITO_PARCELADO_LOJA -> getPaymentMethod(context, "CREDITO", "PARCELADO LOJA")
        PaymentCode.CREDITO_PARCELADO_ADM -> getPaymentMethod(context, "CREDITO", "PARCELADO ADM")
        PaymentCode.PRE_AUTORIZACAO -> getPaymentMethod(context, "PRE-AUT", "PRE-AUTORIZACAO")
        PaymentCode.VOUCHER_ALIMENTACAO -> getPaymentMethod(context, "VOUCHER", "ALIMENTACAO")
        PaymentCode.VOUCHER_REFEICAO -> getPaymentMethod(context, "VOUCHER", "REFEICAO")
        PaymentCode.VISAVALE_ALIMENTACAO -> getPaymentMethod(context, "VISA VALE", "ALIMENTACAO")
        PaymentCode.VISAVALE_REFEICAO -> getPaymentMethod(context, "VISA VALE", "REFEICAO")
        else -> PaymentMethod()
    }

    return paymentMethod
}

@Throws(NoSuchElementException::class)
private fun getPaymentMethod(context: Context, primaryName: String, secondaryName: String): PaymentMethod {
    val paymentTypes = getPaymentTypes(context)
    val paymentMethod = PaymentMethod()
        // Matching is a case-insensitive substring test, and later matches overwrite earlier ones.
        // For example, if two products contain "CREDITO", the primary code comes from the last
        // one, while the secondary code may still come from the earlier product when the later
        // product has no matching secondary.
        for (payment in paymentTypes) {
            if (payment.name.contains(primaryName, true)) {
                paymentMethod.primaryCode = payment.code
                for (subPayment in payment.secondaryProducts.filter {
                    it.name.contains(secondaryName, true)
                }) {
                    paymentMethod.secondaryCode = subPayment.code
                }
            }
        }

    // If either code stays null or empty, the lookup fails with an exception instead of returning
    // a half-filled method.
    if (paymentMethod.primaryCode.isNullOrEmpty() || paymentMethod.secondaryCode.isNullOrEmpty()) {
        throw NoSuchElementException(context.getString(R.string.payment_method_exception))
    }

    return paymentMethod

}

/**
 * A null or empty cursor gives an empty list. Rows with the same primary product id are merged only
 * when adjacent, so an id that appears again later produces a second entry.
 */
fun getPaymentTypes(context: Context): List<PrimaryProduct> {
    val productsUri: Uri =
            Uri.parse("content://com.m4u.cielomobile.financeiro.provider/products")
    val paymentList = mutableListOf<PrimaryProduct>()
    context.contentResolver.query(productsUri, null, null, null, null)?.run {
        // The first row always starts the first primary product; with no row the list is empty.
        if (!moveToFirst()) {
            close()
            return emptyList()
        }
        // Looks up the id column once and reuses it for every row to decide whether that row
        // starts a new primary product.
        val columnIndex = getColumnIndex(ProductsColumnsNames.PRIMARY_PRODUCT_ID)
        var primaryProduct = PrimaryProduct()
        primaryProduct.build(this)
        primaryProduct.addSecondaryProduct(this)
        paymentList.add(primaryProduct)
        // Consecutive rows with the same primary product id add secondary products to it
        while (moveToNext()) {
            if (getLong(columnIndex) == primaryProduct.id) {
                primaryProduct.addSecondaryProduct(this)
            } else {
                primaryProduct = PrimaryProduct()
                primaryProduct.build(this)
                primaryProduct.addSecondaryProduct(this)
                paymentList.add(primaryProduct)
            }
        }
        close()
        // The mutable list is returned typed as a read-only List.
        return paymentList
    }

    return emptyList()
}
