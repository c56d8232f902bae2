/*
 * Carries one payment transaction (identifiers, codes, card fields, terminal, amount and optional
 * extras) through an Android Parcel. Eight strings and the amount are always parcelled.
 * paymentFields, discountedAmount and accessKey are read and written only when
 * SdkInfo.current.getVersion() reaches thresholds from LauncherVersionCode, and the reader fills
 * defaults for whatever it skips. The main constructor rejects null for every string parameter,
 * and a second constructor fills chosen defaults from a bit mask. Every string getter except
 * getAccessKey throws on a null field.
 */
package cielo.orders.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cielo.orders.domain.LauncherVersionCode;

import launcher.sdk.info.SdkInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ParcelableTransaction implements Parcelable {

  public static final Companion Companion = new Companion();

  /**
   * ParcelableOrder passes this to createTypedArrayList to rebuild each element of its
   * transactions list.
   */
  public static final Parcelable.Creator<ParcelableTransaction> CREATOR = new Parcelable.Creator<ParcelableTransaction>() {
    @Override
    public ParcelableTransaction createFromParcel(Parcel source) {
      return new ParcelableTransaction(source);
    }

    @Override
    public ParcelableTransaction[] newArray(int size) {
      return new ParcelableTransaction[size];
    }
  };

  private String id;

  private String externalId;

  private String description;

  private String cieloCode;

  private String authCode;

  private String brand;

  private String mask;

  private String terminal;

  private long amount;

  private String paymentFields;

  private long discountedAmount;

  /**
   * Set to an empty string when an older parcel lacks it, left unchecked by its getter, and
   * replaceable through setAccessKey.
   */
  private String accessKey;

  /**
   * All ten string parameters are checked and throw on null; the two longs need no check.
   */
  public ParcelableTransaction(
      String id,
      String externalId,
      String description,
      String cieloCode,
      String authCode,
      String brand,
      String mask,
      String terminal,
      long amount,
      String paymentFields,
      long discountedAmount,
      String accessKey) {

    this();

    Intrinsics.checkParameterIsNotNull(id, "id");
    Intrinsics.checkParameterIsNotNull(externalId, "externalId");
    Intrinsics.checkParameterIsNotNull(description, "description");
    Intrinsics.checkParameterIsNotNull(cieloCode, "cieloCode");
    Intrinsics.checkParameterIsNotNull(authCode, "authCode");
    Intrinsics.checkParameterIsNotNull(brand, "brand");
    Intrinsics.checkParameterIsNotNull(mask, "mask");
    Intrinsics.checkParameterIsNotNull(terminal, "terminal");
    Intrinsics.checkParameterIsNotNull(paymentFields, "paymentFields");
    Intrinsics.checkParameterIsNotNull(accessKey, "accessKey");

    this.id = id;
    this.externalId = externalId;
    this.description = description;
    this.cieloCode = cieloCode;
    this.authCode = authCode;
    this.brand = brand;
    this.mask = mask;
    this.terminal = terminal;
    this.amount = amount;
    this.paymentFields = paymentFields;
    this.discountedAmount = discountedAmount;
    this.accessKey = accessKey;

  }

  /**
   * Bit 512 (the tenth parameter, paymentFields) swaps in an empty string and bit 1024 (the
   * eleventh, discountedAmount) swaps in 0. For example, a mask of 1536 replaces both, and a mask
   * of 0 passes every argument through. No other bit changes anything.
   */
  public ParcelableTransaction(
      String id,
      String externalId,
      String description,
      String cieloCode,
      String authCode,
      String brand,
      String mask,
      String terminal,
      long amount,
      String paymentFields,
      long discountedAmount,
      String accessKey,
      int defaultsMask,
      DefaultConstructorMarker defaultConstructorMarker
  ) {
    // The chosen values still go through the main constructor's null checks, so a null accessKey
    // throws even when mask bits are set.
    this(
        id, externalId,
        description,
        cieloCode,
        authCode,
        brand, mask,
        terminal,
        amount,
        (defaultsMask & 512) != 0 ? "" :
            paymentFields,
        (defaultsMask & 1024) != 0 ? 0L :
            discountedAmount,
        accessKey
    );
  }

  /**
   * Leaves the fields null or zero until the calling constructor assigns them.
   */
  private ParcelableTransaction() {
  }

  /**
   * Reads the nine fixed values in write order and then the version-dependent tail; a mismatch
   * with the writer shifts every later value in the enclosing order's parcel.
   */
  public ParcelableTransaction(Parcel source) {
    this();

    String id = source.readString();
    this.id = id;

    String externalId = source.readString();
    this.externalId = externalId;

    String description = source.readString();
    this.description = description;

    String cieloCode = source.readString();
    this.cieloCode = cieloCode;

    String authCode = source.readString();
    this.authCode = authCode;

    String brand = source.readString();
    this.brand = brand;

    String mask = source.readString();
    this.mask = mask;

    String terminal = source.readString();
    this.terminal = terminal;

    this.amount = source.readLong();

    // Newer launcher versions append payment fields, discount and access key.
    if (SdkInfo.current.getVersion() >= LauncherVersionCode.Companion.getAccessKey()) {
      String paymentFields = source.readString();
      this.paymentFields = paymentFields;

      this.discountedAmount = source.readLong();

      String accessKey = source.readString();

      this.accessKey = accessKey;
    } else if (SdkInfo.current.getVersion() >= LauncherVersionCode.Companion.getCieloIntegration()) {
      String paymentFields = source.readString();
      this.paymentFields = paymentFields;

      this.discountedAmount = source.readLong();

      this.accessKey = "";
    } else {
      // Below both thresholds none of the three values is in the parcel; the empty-string defaults
      // keep getPaymentFields from throwing.
      this.paymentFields = "";

      this.discountedAmount = 0L;

      this.accessKey = "";
    }

  }

  /**
   * Unlike the other string getters, this one does no null check.
   */
  public final String getAccessKey() {
    return this.accessKey;
  }

  public final long getAmount() {
    return this.amount;
  }

  public final String getAuthCode() {
    String authCode = this.authCode;
    if (authCode == null) {
      Intrinsics.throwUninitializedPropertyAccessException("authCode");
    }

    return authCode;
  }

  public final String getBrand() {
    String brand = this.brand;
    if (brand == null) {
      Intrinsics.throwUninitializedPropertyAccessException("brand");
    }

    return brand;
  }

  /**
   * Zero means no file descriptors or other special objects are in the parcelled data.
   */
  public int describeContents() {
    return 0;
  }

  public final String getCieloCode() {
    String cieloCode = this.cieloCode;
    if (cieloCode == null) {
      Intrinsics.throwUninitializedPropertyAccessException("cieloCode");
    }

    return cieloCode;
  }

  public final String getDescription() {
    String description = this.description;
    if (description == null) {
      Intrinsics.throwUninitializedPropertyAccessException("description");
    }

    return description;
  }

  public final long getDiscountedAmount() {
    return this.discountedAmount;
  }

  public final String getExternalId() {
    String externalId = this.externalId;
    if (externalId == null) {
      Intrinsics.throwUninitializedPropertyAccessException("externalId");
    }

    return externalId;
  }

  public final String getId() {
    String id = this.id;
    if (id == null) {
      Intrinsics.throwUninitializedPropertyAccessException("id");
    }

    return id;
  }

  public final String getMask() {
    String mask = this.mask;
    if (mask == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mask");
    }

    return mask;
  }

  public final String getPaymentFields() {
    String paymentFields = this.paymentFields;
    if (paymentFields == null) {
      Intrinsics.throwUninitializedPropertyAccessException("paymentFields");
    }

    return paymentFields;
  }

  public final String getTerminal() {
    String terminal = this.terminal;
    if (terminal == null) {
      Intrinsics.throwUninitializedPropertyAccessException("terminal");
    }

    return terminal;
  }

  public final void setAccessKey(String accessKey) {
    this.accessKey = accessKey;
  }

  /**
   * A null parcel writes nothing. The two version checks after the amount are independent: a
   * version meeting both writes paymentFields, discountedAmount and then accessKey; one meeting
   * only the first writes the first two; and one meeting neither writes nothing after the amount.
   */
  public void writeToParcel(Parcel parcel, int describeContents) {

    if (parcel != null) {

      parcel.writeString(this.id);

      if (parcel != null) {
        parcel.writeString(this.externalId);
        if (parcel != null) {
          parcel.writeString(this.description);
          if (parcel != null) {
            parcel.writeString(this.cieloCode);
            if (parcel != null) {
              parcel.writeString(this.authCode);
              if (parcel != null) {
                parcel.writeString(this.brand);
                if (parcel != null) {
                  parcel.writeString(this.mask);
                  if (parcel != null) {
                    parcel.writeString(this.terminal);
                    if (parcel != null) {
                      parcel.writeLong(this.amount);
                      // paymentFields and discountedAmount are written together, or both are left
                      // out.
                      if (parcel != null && SdkInfo.current.getVersion() >= LauncherVersionCode.Companion.getCieloIntegration()) {
                        parcel.writeString(this.paymentFields);
                        if (parcel != null) {
                          parcel.writeLong(this.discountedAmount);
                        }
                      }
                      // accessKey is written last, after the other two optional values.
                      if (parcel != null && SdkInfo.current.getVersion() >= LauncherVersionCode.Companion.getAccessKey()) {
                        parcel.writeString(this.accessKey);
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
  }
}
