/*
 * Models a payment outcome: a success carrying typed data, a failure carrying an integration
 * exception, or cancellation.
 */
package net.norterel.restotablet.integration.domain

import java.io.Serializable
import net.norterel.restotablet.integration.exception.PaymentCardIntegrationException

sealed class PaymentResult<out T> : Serializable {
    data class Success<out T>(val data: T) : PaymentResult<T>()
    data class Failure(val error: PaymentCardIntegrationException) : PaymentResult<Nothing>()

    object Cancelled : PaymentResult<Nothing>() {
        /**
         * Returning the singleton keeps a deserialized Cancelled identical to the object, so
         * equality and when checks still match.
         */
        private fun readResolve(): Any = Cancelled
    }
}
