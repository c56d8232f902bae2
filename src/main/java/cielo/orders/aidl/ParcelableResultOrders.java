/*
 * Carries one page of order results through a Parcel: the list of orders followed by the current
 * page, the total item count and the total page count as ints. The Parcel constructor reads these
 * four values in the same order that writeToParcel writes them, and each order is rebuilt through
 * ParcelableOrder.CREATOR.
 */
package cielo.orders.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ParcelableResultOrders implements Parcelable {

    public static final Companion Companion = new Companion();

    public static final Parcelable.Creator<ParcelableResultOrders> CREATOR = new Parcelable.Creator<ParcelableResultOrders>() {
        @Override
        public ParcelableResultOrders createFromParcel(Parcel source) {
            return new ParcelableResultOrders(source);
        }

        @Override
        public ParcelableResultOrders[] newArray(int size) {
            return new ParcelableResultOrders[size];
        }
    };

    /**
     * Null after unparcelling if the list was written as null, since createTypedArrayList returns
     * null in that case.
     */
    public List<ParcelableOrder> results;

    private int currentPage;

    private int totalItems;

    private int totalPages;

    private ParcelableResultOrders() {
    }

    public ParcelableResultOrders(Parcel source) {
        this();

        // The list comes first, so each order must consume exactly its own bytes; otherwise the
        // three ints after it are read from the wrong position.
        ArrayList<ParcelableOrder> results = source.createTypedArrayList(ParcelableOrder.CREATOR);
        this.results = results;

        this.currentPage = source.readInt();

        this.totalItems = source.readInt();

        this.totalPages = source.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A null parcel writes nothing. Otherwise the values go out as list, currentPage, totalItems,
     * totalPages, which is the order the constructor expects.
     */
    public void writeToParcel(Parcel parcel, int describeContents) {
        if (parcel != null) {
            parcel.writeTypedList(this.results);
        }

        if (parcel != null) {
            parcel.writeInt(this.currentPage);
        }

        if (parcel != null) {
            parcel.writeInt(this.totalItems);
        }

        if (parcel != null) {
            parcel.writeInt(this.totalPages);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
