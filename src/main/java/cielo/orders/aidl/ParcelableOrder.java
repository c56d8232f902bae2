/*
 * Carries an order (identifiers, status, dates, items, notes, transactions and three amounts)
 * through an Android Parcel so it can be passed between processes. CREATOR hands a Parcel to the
 * Parcel constructor, which reads fields in a fixed order. It picks the optional fields to read by
 * comparing SdkInfo.current.getVersion() with thresholds from LauncherVersionCode, while
 * writeToParcel picks what to write with its own version checks. The other public constructor
 * builds an order directly and rejects null for its required fields. The getters for id, number,
 * reference, status, items, notes and transactions throw instead of returning null.
 */
package cielo.orders.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cielo.orders.domain.LauncherVersionCode;
import cielo.orders.domain.OrderType;
import cielo.orders.domain.Status;

import launcher.sdk.info.SdkInfo;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ParcelableOrder implements Parcelable {

  /**
   * A singleton; here its only use is the readOrderType helper called at the end of the Parcel
   * constructor.
   */
  public static final Companion Companion = new Companion();

  /**
   * Android looks up this static field to rebuild instances; ParcelableResultOrders passes it to
   * createTypedArrayList to read each order in its list.
   */
  public static final Parcelable.Creator<ParcelableOrder> CREATOR = new Parcelable.Creator<ParcelableOrder>() {
    @Override
    public ParcelableOrder createFromParcel(Parcel source) {
      return new ParcelableOrder(source);
    }

    @Override
    public ParcelableOrder[] newArray(int size) {
      return new ParcelableOrder[size];
    }
  };

  public String id;

  public String number;

  public String reference;

  /**
   * Crosses the parcel as its enum name string and is turned back into a constant with
   * Status.valueOf.
   */
  public Status status;

  /**
   * The three amounts are parcelled as amount, pendingAmount, paidAmount, which is not the
   * declaration order here; when changing the layout, follow the order in the reader and writer,
   * not this one.
   */
  private long paidAmount;

  private long amount;

  private long pendingAmount;

  /**
   * accessKey and secretAccessKey have setters but no getters, so their values only leave the
   * object through writeToParcel.
   */
  private String accessKey;

  private String secretAccessKey;

  private Date createdAt;

  private Date releaseDate;

  private Date lastModificationDate;

  public List<ParcelableItem> items;

  public String notes;

  public List<ParcelableTransaction> transactions;

  /**
   * May stay null: the Parcel constructor sets it only when the version reaches
   * getAuthorization(), and the direct constructor accepts null.
   */
  private OrderType type;

  /**
   * Leaves every reference field null and every amount zero; both public constructors start here
   * before assigning.
   */
  private ParcelableOrder() {
  }

  /**
   * A Parcel carries no field names, so each read must take the next value in exactly the order
   * and type that were written; reading one value too many or too few shifts every later field.
   */
  public ParcelableOrder(Parcel source) {
    this();

    String id = source.readString();
    this.id = id;

    String number = source.readString();
    this.number = number;

    String reference = source.readString();
    this.reference = reference;

    String status = source.readString();
    // Enum.valueOf throws IllegalArgumentException for a name that is not a Status constant and
    // NullPointerException if the string read is null.
    this.status = Status.valueOf(status);

    // The parcel layout depends on the launcher version.
    if (SdkInfo.current.getVersion() >= LauncherVersionCode.Companion.getNewPaymentTypesRelease()) {
      // At or above getNewPaymentTypesRelease(), both keys come before the two dates.
      this.accessKey = source.readString();
      this.secretAccessKey = source.readString();
      Serializable date1 = source.readSerializable();
      // Anything that is not a Date, including null, becomes null here instead of raising
      // ClassCastException.
      this.createdAt = (Date) (!(date1 instanceof Date) ? null : date1);
      Serializable date2 = source.readSerializable();
      this.releaseDate = (Date) (!(date2 instanceof Date) ? null : date2);
    } else if(SdkInfo.current.getVersion()  < LauncherVersionCode.Companion.getAccessKeyRelease()) {
      // Below getAccessKeyRelease(), only createdAt is present, and the keys and releaseDate stay
      // null.
      Serializable date1 = source.readSerializable();
      this.createdAt = (Date) (!(date1 instanceof Date) ? null : date1);
    } else {
      // At or above getAccessKeyRelease() but below getNewPaymentTypesRelease(), both dates are
      // read but neither key is.
      Serializable date1 = source.readSerializable();
      this.createdAt = (Date) (!(date1 instanceof Date) ? null : date1);
      Serializable date2 = source.readSerializable();
      this.releaseDate = (Date) (!(date2 instanceof Date) ? null : date2);
    }
    Serializable date3 = source.readSerializable();
    this.lastModificationDate = (Date) (!(date3 instanceof Date) ? null : date3);

    // Each element is rebuilt through ParcelableItem.CREATOR; a list written as null comes back as
    // null, after which getItems throws.
    ArrayList<ParcelableItem> items = source.createTypedArrayList(ParcelableItem.CREATOR);
    this.items = items;

    String notes = source.readString();
    this.notes = notes;

    ArrayList<ParcelableTransaction> transactions = source.createTypedArrayList(ParcelableTransaction.CREATOR);
    this.transactions = transactions;

    // The three amounts are read as amount, pendingAmount, paidAmount.
    this.amount = source.readLong();

    this.pendingAmount = source.readLong();

    this.paidAmount = source.readLong();

    // The type is the last value; readOrderType falls back to the PAYMENT name when no bytes
    // remain, and OrderType.valueOf then turns the name into a constant.
    if (SdkInfo.current.getVersion() >= LauncherVersionCode.Companion.getAuthorization()) {
      String type = Companion.readOrderType(Companion, source);
      this.type = OrderType.valueOf(type);
    }
  }

  /**
   * Builds an order without a parcel. Only id, number, reference, status, items, notes and
   * transactions are checked, so the keys, the dates and type may be null.
   */
  public ParcelableOrder(
      String id,
      String number,
      String reference,
      Status status,
      String accessKey,
      String secretAccessKey,
      Date createdAt,
      Date releaseDate,
      Date lastModificationDate,
      List<ParcelableItem> items,
      String notes,
      List<ParcelableTransaction> transactions,
      long amount,
      long pendingAmount,
      long paidAmount,
      OrderType type) {

    this();

    // Each check throws at once if its argument is null, so no half-built order is returned.
    Intrinsics.checkParameterIsNotNull(id, "id");
    Intrinsics.checkParameterIsNotNull(number, "number");
    Intrinsics.checkParameterIsNotNull(reference, "reference");
    Intrinsics.checkParameterIsNotNull(status, "status");
    Intrinsics.checkParameterIsNotNull(items, "items");
    Intrinsics.checkParameterIsNotNull(notes, "notes");
    Intrinsics.checkParameterIsNotNull(transactions, "transactions");

    this.id = id;
    this.number = number;
    this.reference = reference;
    this.status = status;
    this.accessKey = accessKey;
    this.secretAccessKey = secretAccessKey;
    this.createdAt = createdAt;
    this.releaseDate = releaseDate;
    this.lastModificationDate = lastModificationDate;
    this.items = items;
    this.notes = notes;
    this.transactions = transactions;
    this.amount = amount;
    this.pendingAmount = pendingAmount;
    this.paidAmount = paidAmount;
    this.type = type;

  }

  public final long getAmount() {
    return this.amount;
  }

  public final Date getCreatedAt() {
    return this.createdAt;
  }

  /**
   * Throws UninitializedPropertyAccessException when the field is null, for example after a parcel
   * held a null id; the getters for items, notes, number, reference, status and transactions work
   * the same way.
   */
  public final String getId() {
    String id = this.id;
    if (id == null) {
      Intrinsics.throwUninitializedPropertyAccessException("id");
    }

    return id;
  }

  public final List<ParcelableItem> getItems() {
    List<ParcelableItem> items = this.items;
    if (items == null) {
      Intrinsics.throwUninitializedPropertyAccessException("items");
    }

    return items;
  }

  /**
   * Zero means the parcelled data holds no special objects such as file descriptors.
   */
  public int describeContents() {
    return 0;
  }

  public final Date getLastModificationDate() {
    return this.lastModificationDate;
  }

  public final String getNotes() {
    String notes = this.notes;
    if (notes == null) {
      Intrinsics.throwUninitializedPropertyAccessException("notes");
    }

    return notes;
  }

  public final String getNumber() {
    String number = this.number;
    if (number == null) {
      Intrinsics.throwUninitializedPropertyAccessException("number");
    }

    return number;
  }

  public final long getPaidAmount() {
    return this.paidAmount;
  }

  public final long getPendingAmount() {
    return this.pendingAmount;
  }

  public final String getReference() {
    String reference = this.reference;
    if (reference == null) {
      Intrinsics.throwUninitializedPropertyAccessException("reference");
    }

    return reference;
  }

  public final Status getStatus() {
    Status status = this.status;
    if (status == null) {
      Intrinsics.throwUninitializedPropertyAccessException("status");
    }

    return status;
  }

  public final List<ParcelableTransaction> getTransactions() {
    List<ParcelableTransaction> transactions = this.transactions;
    if (transactions == null) {
      Intrinsics.throwUninitializedPropertyAccessException("transactions");
    }

    return transactions;
  }

  public final OrderType getType() {
    return this.type;
  }

  public final void setAccessKey(String accessKey) {
    this.accessKey = accessKey;
  }

  public final void setSecretAccessKey(String secretAccessKey) {
    this.secretAccessKey = secretAccessKey;
  }

  /**
   * A null parcel writes nothing. Once the outer check passes, every nested null check on the same
   * parcel also passes, so each branch writes all of its values in sequence.
   */
  public void writeToParcel(Parcel parcel, int describeContents) {

    if (parcel != null) {

      parcel.writeString(this.id);

      if (parcel != null) {
        parcel.writeString(this.number);
        if (parcel != null) {
          parcel.writeString(this.reference);
          if (parcel != null) {
            // status must be set, because its name() is dereferenced here.
            parcel.writeString(this.status.name());
          }
        }
      }

      // At or above getAccessKeyRelease(), this branch writes both keys, createdAt, releaseDate,
      // lastModificationDate, items, notes, transactions and the three amounts, and no type.
      if (SdkInfo.current.getVersion() >= LauncherVersionCode.Companion.getAccessKeyRelease()) {

        if (parcel != null) {
          parcel.writeString(this.accessKey);
          if (parcel != null) {
            parcel.writeString(this.secretAccessKey);
            if (parcel != null) {
              parcel.writeSerializable(this.createdAt);
              if (parcel != null) {
                parcel.writeSerializable(this.releaseDate);
                if (parcel != null) {
                  parcel.writeSerializable(this.lastModificationDate);
                  if (parcel != null) {
                    parcel.writeTypedList(this.items);
                    if (parcel != null) {
                      parcel.writeString(this.notes);
                      if (parcel != null) {
                        parcel.writeTypedList(this.transactions);
                        if (parcel != null) {
                          parcel.writeLong(this.amount);
                          if (parcel != null) {
                            parcel.writeLong(this.pendingAmount);
                            if (parcel != null) {
                              parcel.writeLong(this.paidAmount);
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      } else if (SdkInfo.current.getVersion() >= LauncherVersionCode.Companion.getAuthorization()) {
        // At or above getAuthorization() but below getAccessKeyRelease(), only the type name
        // follows the four header strings, or null when type is unset.
        if (parcel != null) {
          OrderType type = this.type;
          parcel.writeString(type != null ? type.name() : null);
        }
      } else {
        // Below both thresholds, this branch writes createdAt, lastModificationDate, the two
        // lists, notes and the amounts, with no keys, no releaseDate and no type.
        if (parcel != null) {
          parcel.writeSerializable(this.createdAt);
          if (parcel != null) {
            parcel.writeSerializable(this.lastModificationDate);
            if (parcel != null) {
              parcel.writeTypedList(this.items);
              if (parcel != null) {
                parcel.writeString(this.notes);
                if (parcel != null) {
                  parcel.writeTypedList(this.transactions);
                  if (parcel != null) {
                    parcel.writeLong(this.amount);
                    if (parcel != null) {
                      parcel.writeLong(this.pendingAmount);
                      if (parcel != null) {
                        parcel.writeLong(this.paidAmount);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  public static final class Companion {
    private Companion() {
    }

    /**
     * A static forwarder that takes the companion instance explicitly and delegates to the private
     * reader.
     */
    public static final String readOrderType(Companion companion, Parcel source) {
      return companion.readOrderTypeName(source);
    }

    // Orders parcelled without a type are treated as payments.
    private final String readOrderTypeName(Parcel source) {
      // dataSize() > dataPosition() means unread bytes remain; for example, at position 200 of a
      // 200-byte parcel it returns "PAYMENT", while at position 180 it reads the next string.
      return source.dataSize() > source.dataPosition() ? source.readString() : OrderType.PAYMENT.name();
    }
  }
}
