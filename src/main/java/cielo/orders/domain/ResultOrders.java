/*
 * One page of orders plus its page number and totals.
 */
package cielo.orders.domain;

import java.util.List;

public final class ResultOrders {
    private int currentPage;
    private List<Order> results;
    private int totalItems;
    private int totalPages;
}
