/*
 * Serializable order line that stores sku, name, unit price, quantity and unit of measure, gets a
 * fresh random id when built, and derives its total from price and quantity.
 */
package cielo.orders.domain;

import java.io.Serializable;
import java.util.UUID;

final public class Item implements Serializable {

    private String sku;
    /**
     * description, reference and details start as empty strings and have no setter in this class,
     * so they stay empty.
     */
    private String description = "";
    private String reference = "";
    private String name;
    private String details = "";
    private String id;
    private int quantity;
    private long unitPrice;
    private String unitOfMeasure;

    public Item(String sku, String name, long unitPrice, int quantity, String unitOfMeasure) {
        super();
        this.sku = sku;
        this.name = name;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
        this.unitOfMeasure = unitOfMeasure;
        // A new random UUID on each construction means two items built from the same data still
        // get different ids.
        String uuid = UUID.randomUUID().toString();
        this.id = uuid;
    }

    public final long getTotalAmount() {
        // Multiplies in long arithmetic; e.g. quantity 3 at unitPrice 250 gives 750.
        return (long)this.quantity * this.unitPrice;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getDetails() {
        return this.details;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final int getQuantity() {
        return this.quantity;
    }

    public final String getReference() {
        return this.reference;
    }

    public final String getSku() {
        return this.sku;
    }

    public final String getUnitOfMeasure() {
        return this.unitOfMeasure;
    }

    public final long getUnitPrice() {
        return this.unitPrice;
    }
}
