/*
 * Enumerates the result codes the Getnet app returns. Each code carries a fixed Portuguese
 * message, which is used as the error text when the app sends no details.
 */
package net.norterel.restotablet.integration.getnet;

public enum GetnetResultActionCode {

    SUCCESS(0, "Pagamento realizado com sucesso"),
    DENIED(1, "Pagamento recusado pela operadora"),
    CANCELED(2, "Pagamento cancelado pela operadora"),
    FAIL(3, "Pagamento falhou"),
    UNKNOWN(4, "Problema desconhecido durante o pagamento");

    private final int value;

    private final String resourceMessage;

    GetnetResultActionCode(final int value, final String resourceMessage) {
        this.value = value;
        this.resourceMessage = resourceMessage;
    }

    public int getCode() {
        return this.value;
    }

    public String getResourceMessage() {
        return resourceMessage;
    }

    /**
     * Scans the constants in declaration order for a matching code; any number without a match,
     * such as 7, maps to UNKNOWN, just as 4 does.
     */
    public static GetnetResultActionCode fromValue(final int action) {
        for (GetnetResultActionCode resultAux : GetnetResultActionCode.values()) {
            if (resultAux.getCode() == action) {
                return resultAux;
            }
        }
        return UNKNOWN;
    }

}
