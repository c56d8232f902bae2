// Stand-in for the Rede payment SDK, which no registry serves; its classes are seen here only under the obfuscated names k.a.a.*.
package k.a.a;

/**
 * Payment types; their ordinals are the ids RedePaymentActivity shows and compares.
 */
public enum a_2 {
    CREDITO_A_VISTA,
    CREDITO_PARCELADO,
    CREDITO_PARCELADO_EMISSOR,
    DEBITO,
    VOUCHER
}
