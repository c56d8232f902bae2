/*
 * Declares thirteen key constants, with no fields or behaviour beyond what every Java enum
 * provides.
 */
package net.norterel.restotablet.helper;

public enum BundleKey {
    PERFIL,
    CAIXA_STATUS,
    HAS_CLOSE_CASHIER,
    ATENDIMENTO,
    PEDIDO_ATENDIMENTO,
    PEDIDO_PAGAMENTO,
    LANCAMENTO_ID,
    VENDA_BALCAO,
    FROM_MAIN,
    ERROR_MESSAGE,
    SUB_ATENDIMENTO, FUNCOES_EXTRAS_INTEGRACAO, FORMA_PAGAMENTO;
}
