/*
 * Mutable order model built from a ParcelableOrder: the constructor copies scalar fields, turns
 * each parcelable item into an Item and each transaction into a Payment. Afterwards addItem
 * appends items while the status is editable and calls recalculatePrice, which replaces price with
 * the sum of item totals. status is the shared state that gates both addItem and isEnterable, and
 * isEnterable can move it forward.
 */
package cielo.orders.domain;

import cielo.orders.aidl.ParcelableItem;
import cielo.orders.aidl.ParcelableOrder;
import cielo.orders.aidl.ParcelableTransaction;

import app.core.order.payment.Payment;

import kotlin.collections.CollectionsKt;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

final public class Order implements Serializable {
    private String reference;
    private long paidAmount;
    private long pendingAmount;
    private String number;
    private String notes;
    private Status status;
    private OrderType type;
    private Date createdAt;
    private Date updatedAt;
    private List<Item> items;
    private Date releaseDate;
    private List<Payment> payments;
    private String id;
    private long price;

    public Order(ParcelableOrder parcelabelOrder) {
        super();
        // These empty defaults are overwritten by the parcelable values just below, so a null from
        // the parcelable ends up stored as null.
        this.reference = "";
        this.number = "";
        this.notes = "";
        this.id = parcelabelOrder.getId();
        // price starts as the parcelable amount, not a sum of the items; it only follows the items
        // once recalculatePrice runs.
        this.price = parcelabelOrder.getAmount();
        this.reference = parcelabelOrder.getReference();
        this.paidAmount = parcelabelOrder.getPaidAmount();
        this.pendingAmount = parcelabelOrder.getPendingAmount();
        this.number = parcelabelOrder.getNumber();
        this.notes = parcelabelOrder.getNotes();
        this.status = parcelabelOrder.getStatus();
        // A missing creation or modification date falls back to the current time, so both dates
        // start non-null.
        Date createdAt = parcelabelOrder.getCreatedAt();
        if (createdAt == null) {
            createdAt = new Date();
        }

        this.createdAt = createdAt;
        Date updatedAt = parcelabelOrder.getLastModificationDate();
        if (updatedAt == null) {
            updatedAt = new Date();
        }

        this.updatedAt = updatedAt;
        this.items = new ArrayList<>();
        this.releaseDate = null;
        this.type = parcelabelOrder.getType();
        // Each item is rebuilt through the Item constructor, so it gets a new random id rather
        // than one read from the parcelable.
        for (ParcelableItem it : parcelabelOrder.getItems()) {
            this.items.add(new Item(it.getSku(), it.getName(), it.getUnitPrice(), it.getQuantity(), it.getUnitOfMeasure()));
        }

        this.payments = new ArrayList<>();
        for (ParcelableTransaction it : parcelabelOrder.getTransactions()) {
            this.payments.add(new Payment(it));
        }

    }

    private final boolean changeStatus(Status newStatus) {
        // Always returns true so it can sit inside the boolean expression in isEnterable.
        this.status = newStatus;
        return true;
    }

    public final Item addItem(String sku, String name, long unitPrice, int quantity, String unitOfMeasure) {
        Item result;
        // Only a DRAFT order is editable; for any other status the method adds nothing and returns
        // null.
        if (this.status.isEditable()) {
            // An empty sku throws InvalidParameterException, and a null sku fails with
            // NullPointerException on the length call.
            boolean hasSku = sku.length() > 0;
            if (hasSku) {
                Item item = new Item(sku, name, unitPrice, quantity, unitOfMeasure);
                this.items.add(item);
                this.recalculatePrice();
                result = item;
            } else {
                throw new InvalidParameterException("Parâmetro SKU Não pode estar vazio ou nulo.");
            }
        } else {
            result = null;
        }

        return result;
    }

    public final Date getCreatedAt() {
        return this.createdAt;
    }

    public final String getId() {
        return this.id;
    }

    public final List<Item> getItems() {
        // Returns the internal list itself; adding to it directly skips recalculatePrice, so price
        // stays stale until that method is called.
        return this.items;
    }

    public final String getNotes() {
        return this.notes;
    }

    public final String getNumber() {
        return this.number;
    }

    public final long getPaidAmount() {
        return this.paidAmount;
    }

    public final List<Payment> getPayments() {
        return this.payments;
    }

    public final long getPendingAmount() {
        return this.pendingAmount;
    }

    public final long getPrice() {
        return this.price;
    }

    public final String getReference() {
        return this.reference;
    }

    public final Date getReleaseDate() {
        return this.releaseDate;
    }

    public final Status getStatus() {
        return this.status;
    }

    public final OrderType getType() {
        return this.type;
    }

    public final Date getUpdatedAt() {
        return this.updatedAt;
    }

    public final boolean isEnterable() {
        // ENTERED returns true with no change; DRAFT switches to ENTERED and returns true; every
        // other status returns false and is left as is.
        return this.status == Status.ENTERED ? true : this.status.isDraft() && this.changeStatus(Status.ENTERED);
    }

    public final void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public final void recalculatePrice() {
        Iterable<Item> items = this.items;
        // collectionSizeOrDefault uses the list size as the initial capacity, or 10 when the
        // iterable is not a Collection.
        Collection<Long> totals = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (Item item : items) {
            totals.add(item.getTotalAmount());
        }

        // e.g. items 2 × 500 and 1 × 300 give a price of 1300; with no items the sum is 0.
        this.price = CollectionsKt.sumOfLong(totals);
    }
}
