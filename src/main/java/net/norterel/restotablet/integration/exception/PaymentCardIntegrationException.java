package net.norterel.restotablet.integration.exception;

/**
 * Exceção lançada no ato do pagamento com cartão quando houve algum problema na comunicação com a integração
 */
public class PaymentCardIntegrationException extends Throwable {

    public PaymentCardIntegrationException(String message) {
        super(message);
    }

    public PaymentCardIntegrationException(String message, Throwable cause) {
        super(message, cause);
    }

}
