/*
 * Eight order states; isDraft and isEditable are both true only for DRAFT, which gates
 * Order.addItem.
 */
package cielo.orders.domain;

public enum Status {

    DRAFT,
    ENTERED,
    CANCELED,
    PAID,
    APPROVED,
    REJECTED,
    RE_ENTERED,
    CLOSED;


    public final boolean isDraft() {
        return this == DRAFT;
    }

    public final boolean isEditable() {
        return this == DRAFT;
    }
}
