/*
 * Serializable payment method value whose secondary types nest further PaymentMethod instances,
 * optionally with one selected.
 */
package net.norterel.restotablet.mvc.model.integration

/**
 * Immutable value object that describes an integrable payment method.
 */
data class PaymentMethod(val id: Long,
                         val label: String,
                         val thirdPartyCode: String,
                         val selectedSecondaryType: PaymentMethod?,
                         val secondaryTypes: List<PaymentMethod>?,
                         val canInstallments: Boolean,
                         val installments: Int?) : IPaymentMethod {
    /**
     * The label doubles as the display text required by the interface.
     */
    override fun describe() = label
    override fun getId(): Int? = id.toInt()
}
