/*
 * Models one order line item that crosses process boundaries as a Parcelable, written and read
 * field by field. The parcel order is id, sku, name, description, unit price, amount, quantity,
 * unit of measure, details and reference. The parcel constructor must read in exactly that order,
 * or every later field is misread. A new item starts with a generated id, empty strings, zero
 * prices and quantity, the sku AVULSO and the unit EACH.
 */
package cielo.orders.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.util.id.IdGenerator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ParcelableItem implements Parcelable {
    public static final Companion Companion = new Companion(null);
    /**
     * Parcel readers use this to rebuild items, and it throws when handed a null parcel.
     */
    public static final Creator<ParcelableItem> CREATOR = new Creator<ParcelableItem>() {
        @Override
        public ParcelableItem createFromParcel(Parcel source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            return new ParcelableItem(source);
        }

        @Override
        public ParcelableItem[] newArray(int size) {
            return new ParcelableItem[size];
        }
    };
    private long amount;
    private String description = "";
    private String details = "";
    /**
     * Assigned when the object is constructed; the other constructors replace it after this() has
     * run.
     */
    private String id = IdGenerator.INSTANCE.newId();
    private String name = "";
    private int quantity;
    private String reference = "";
    private String sku = "AVULSO";
    private String unitOfMeasure = "EACH";
    private long unitPrice;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public ParcelableItem() {
    }

    public ParcelableItem(Parcel parcel) {
        // Calling this() first runs the field initializers, so every field read below replaces its
        // default.
        this();
        Intrinsics.checkParameterIsNotNull(parcel, "source");
        String readString = parcel.readString();
        // id, sku, name, description and unitOfMeasure must be non-null in the parcel or
        // construction throws; details and reference are assigned as read.
        Intrinsics.checkExpressionValueIsNotNull(readString, "source.readString()");
        this.id = readString;
        readString = parcel.readString();
        Intrinsics.checkExpressionValueIsNotNull(readString, "source.readString()");
        this.sku = readString;
        readString = parcel.readString();
        Intrinsics.checkExpressionValueIsNotNull(readString, "source.readString()");
        this.name = readString;
        readString = parcel.readString();
        Intrinsics.checkExpressionValueIsNotNull(readString, "source.readString()");
        this.description = readString;
        // Reads two longs and then an int, matching the order in writeToParcel.
        this.unitPrice = parcel.readLong();
        this.amount = parcel.readLong();
        this.quantity = parcel.readInt();
        readString = parcel.readString();
        Intrinsics.checkExpressionValueIsNotNull(readString, "source.readString()");
        this.unitOfMeasure = readString;
        this.details = parcel.readString();
        this.reference = parcel.readString();
    }

    // The amount argument is ignored; the amount is derived from quantity and unit price.
    public ParcelableItem(String id, String sku, String name, String description, long unitPrice, long amount, int quantity, String unitOfMeasure, String details, String reference) {
        this();
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(sku, "sku");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(unitOfMeasure, "unitOfMeasure");
        Intrinsics.checkParameterIsNotNull(details, "details");
        Intrinsics.checkParameterIsNotNull(reference, "reference");
        this.id = id;
        this.sku = sku;
        this.name = name;
        this.description = description;
        this.unitPrice = unitPrice;
        this.reference = reference;
        this.unitOfMeasure = unitOfMeasure;
        this.details = details;
        this.quantity = quantity;
        // Example: a unitPrice of 250 and a quantity of 3 give an amount of 750. The quantity is
        // widened to long before the multiplication.
        this.amount = unitPrice * ((long) quantity);
    }

    public final String getName() {
        return this.name;
    }

    public final int getQuantity() {
        return this.quantity;
    }

    public final String getSku() {
        return this.sku;
    }

    public final String getUnitOfMeasure() {
        return this.unitOfMeasure;
    }

    /**
     * No file descriptors are parcelled, so this returns 0.
     */
    public int describeContents() {
        return 0;
    }

    public final long getUnitPrice() {
        return this.unitPrice;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // With a null parcel every write is skipped and nothing is written.
        if (parcel != null) {
            parcel.writeString(this.id);
        }
        if (parcel != null) {
            parcel.writeString(this.sku);
        }
        if (parcel != null) {
            parcel.writeString(this.name);
        }
        if (parcel != null) {
            parcel.writeString(this.description);
        }
        if (parcel != null) {
            parcel.writeLong(this.unitPrice);
        }
        if (parcel != null) {
            parcel.writeLong(this.amount);
        }
        if (parcel != null) {
            parcel.writeInt(this.quantity);
        }
        if (parcel != null) {
            parcel.writeString(this.unitOfMeasure);
        }
        if (parcel != null) {
            parcel.writeString(this.details);
        }
        if (parcel != null) {
            parcel.writeString(this.reference);
        }
    }
}
