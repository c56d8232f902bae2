/*
 * Produces random UUID strings in the standard hyphenated text form.
 */
package cielo.sdk.order.utils

import java.util.UUID

object SecureRandom {

    fun uuid(): String = UUID.randomUUID().toString()

}
