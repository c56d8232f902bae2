/*
 * Carries sixteen text status values between Android components as a Parcelable, grouped as paper,
 * magnetic stripe, chip, NFC and Mifare, each with general and app variants and matching Fail
 * entries. writeToParcel writes the fields one after another, and the Parcel constructor reads
 * them back in exactly the same order. CREATOR lets the framework rebuild instances through that
 * constructor. A Parcel stores no field names, so the write sequence and the read sequence must
 * stay aligned slot by slot. The no-argument constructor and the setters serve code that fills an
 * instance field by field before it is parceled.
 */
package com.dalvivo.posdigital.stat;

import android.os.Parcel;
import android.os.Parcelable;

public class StatResponse implements Parcelable {

    /**
     * Each field is a free-form String with no validation, and any of them may be null.
     * Parcel.writeString and readString carry null through, so a null written comes back as null.
     */
    private String generalPaperStatus;
    private String appPaperStatus;
    private String generalMagStatus;
    private String appMagStatus;
    private String generalMagStatusFail;
    private String appMagStatusFail;
    private String generalChipStatus;
    private String appChipStatus;
    private String generalChipStatusFail;
    private String appChipStatusFail;
    private String generalNfcStatus;
    private String appNfcStatus;
    private String generalNfcStatusFail;
    private String appNfcStatusFail;
    /**
     * The Mifare group has only the two general values, which brings the parcel to sixteen string
     * slots in total.
     */
    private String generalMifareStatus;
    private String generalMifareStatusFail;


    /**
     * Leaves every field null until the setters fill it.
     */
    public StatResponse() {
    }


    // Deserializa
    public StatResponse(Parcel in) {
        // Reads must mirror writeToParcel position by position. For example, the fifth string read
        // becomes generalMagStatusFail because it is the fifth one written. Swapping two lines on
        // only one side would silently put values into the wrong fields, and a new field must go
        // in the same position on both sides.
        generalPaperStatus = in.readString();
        appPaperStatus = in.readString();
        generalMagStatus = in.readString();
        appMagStatus = in.readString();
        generalMagStatusFail = in.readString();
        appMagStatusFail = in.readString();
        generalChipStatus = in.readString();
        appChipStatus = in.readString();
        generalChipStatusFail = in.readString();
        appChipStatusFail = in.readString();
        generalNfcStatus = in.readString();
        appNfcStatus = in.readString();
        generalNfcStatusFail = in.readString();
        appNfcStatusFail = in.readString();
        generalMifareStatus = in.readString();
        generalMifareStatusFail = in.readString();
    }

    // Serializa
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The output depends only on the field values, not on the flags argument. The parcel
        // layout is exactly this sequence of sixteen strings.
        parcel.writeString(generalPaperStatus);
        parcel.writeString(appPaperStatus);
        parcel.writeString(generalMagStatus);
        parcel.writeString(appMagStatus);
        parcel.writeString(generalMagStatusFail);
        parcel.writeString(appMagStatusFail);
        parcel.writeString(generalChipStatus);
        parcel.writeString(appChipStatus);
        parcel.writeString(generalChipStatusFail);
        parcel.writeString(appChipStatusFail);
        parcel.writeString(generalNfcStatus);
        parcel.writeString(appNfcStatus);
        parcel.writeString(generalNfcStatusFail);
        parcel.writeString(appNfcStatusFail);
        parcel.writeString(generalMifareStatus);
        parcel.writeString(generalMifareStatusFail);
    }

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors, since all data is plain
        // strings.
        return 0;
    }

    /**
     * createFromParcel delegates to the Parcel constructor, so the field order is defined only
     * there and in writeToParcel.
     */
    public static final Creator<StatResponse> CREATOR = new Creator<StatResponse>() {
        @Override
        public StatResponse createFromParcel(Parcel in) {
            return new StatResponse(in);
        }

        @Override
        public StatResponse[] newArray(int size) {
            // Allocates an array whose elements all start as null.
            return new StatResponse[size];
        }
    };

    /**
     * The getters and setters read and write the fields directly, with no copying or checks. A
     * setter called after writeToParcel does not change the data already written.
     */
    public String getGeneralPaperStatus() {
        return generalPaperStatus;
    }

    public void setGeneralPaperStatus(String generalPaperStatus) {
        this.generalPaperStatus = generalPaperStatus;
    }

    public String getAppPaperStatus() {
        return appPaperStatus;
    }

    public void setAppPaperStatus(String appPaperStatus) {
        this.appPaperStatus = appPaperStatus;
    }

    public String getGeneralMagStatus() {
        return generalMagStatus;
    }

    public void setGeneralMagStatus(String generalMagStatus) {
        this.generalMagStatus = generalMagStatus;
    }

    public String getAppMagStatus() {
        return appMagStatus;
    }

    public void setAppMagStatus(String appMagStatus) {
        this.appMagStatus = appMagStatus;
    }

    public String getGeneralMagStatusFail() {
        return generalMagStatusFail;
    }

    public void setGeneralMagStatusFail(String generalMagStatusFail) {
        this.generalMagStatusFail = generalMagStatusFail;
    }

    public String getAppMagStatusFail() {
        return appMagStatusFail;
    }

    public void setAppMagStatusFail(String appMagStatusFail) {
        this.appMagStatusFail = appMagStatusFail;
    }

    public String getGeneralChipStatus() {
        return generalChipStatus;
    }

    public void setGeneralChipStatus(String generalChipStatus) {
        this.generalChipStatus = generalChipStatus;
    }

    public String getAppChipStatus() {
        return appChipStatus;
    }

    public void setAppChipStatus(String appChipStatus) {
        this.appChipStatus = appChipStatus;
    }

    public String getGeneralChipStatusFail() {
        return generalChipStatusFail;
    }

    public void setGeneralChipStatusFail(String generalChipStatusFail) {
        this.generalChipStatusFail = generalChipStatusFail;
    }

    public String getAppChipStatusFail() {
        return appChipStatusFail;
    }

    public void setAppChipStatusFail(String appChipStatusFail) {
        this.appChipStatusFail = appChipStatusFail;
    }

    public String getGeneralNfcStatus() {
        return generalNfcStatus;
    }

    public void setGeneralNfcStatus(String generalNfcStatus) {
        this.generalNfcStatus = generalNfcStatus;
    }

    public String getAppNfcStatus() {
        return appNfcStatus;
    }

    public void setAppNfcStatus(String appNfcStatus) {
        this.appNfcStatus = appNfcStatus;
    }

    public String getGeneralNfcStatusFail() {
        return generalNfcStatusFail;
    }

    public void setGeneralNfcStatusFail(String generalNfcStatusFail) {
        this.generalNfcStatusFail = generalNfcStatusFail;
    }

    public String getAppNfcStatusFail() {
        return appNfcStatusFail;
    }

    public void setAppNfcStatusFail(String appNfcStatusFail) {
        this.appNfcStatusFail = appNfcStatusFail;
    }

    public String getGeneralMifareStatus() {
        return generalMifareStatus;
    }

    public void setGeneralMifareStatus(String generalMifareStatus) {
        this.generalMifareStatus = generalMifareStatus;
    }

    public String getGeneralMifareStatusFail() {
        return generalMifareStatusFail;
    }

    public void setGeneralMifareStatusFail(String generalMifareStatusFail) {
        this.generalMifareStatusFail = generalMifareStatusFail;
    }
}
