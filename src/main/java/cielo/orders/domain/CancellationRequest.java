/*
 * Holds the data for a cancellation request: an amount, order and code identifiers, an ec value
 * and a map of extra options, with a nested Builder carrying the same six fields.
 */
package cielo.orders.domain;

import java.util.HashMap;

final public class CancellationRequest {

    private long amount;
    private String orderId;
    private String authCode;
    private String cieloCode;
    private HashMap<String, Object> options;
    private String ec;

    public static final class Builder {
        private long amount;
        private String orderId;
        private String authCode;
        private String cieloCode;
        private HashMap<String, Object> options;
        private String ec;

    }

}
