/*
 * Holds the data for a checkout request: order id, amount, payment code, ec value, customer email,
 * installment count and a map of extra options.
 */
package cielo.orders.domain;

import app.core.order.payment.PaymentCode;

import java.util.HashMap;

final public class CheckoutRequest {

    private String orderId;
    private long amount;

    private PaymentCode paymentCode;

    private String ec;

    private String email;

    private int installments;

    private HashMap<String, Object> options;

    /**
     * The Builder carries the same seven fields as the request itself.
     */
    public static final class Builder {
        private String orderId;
        private long amount;
        private PaymentCode paymentCode;
        private String ec;

        private int installments;

        private HashMap<String, Object> options;

        private String email;
    }
}
