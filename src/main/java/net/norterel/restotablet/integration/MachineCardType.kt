/*
 * Enumerates the card machine integrations; MachineCardPaymentFactory always reports STANDALONE.
 */
package net.norterel.restotablet.integration

enum class MachineCardType {
    CIELO,
    GETNET,
    STANDALONE,
    PAGSEGURO,
    REDE,
    SITEF,
    STONE,
    IFOOD
}
