/*
 * Holds the outcome of a Getnet payment as read from the result Intent the Getnet app returns. The
 * static create method decodes the result code first and copies the transaction fields only when
 * that code is SUCCESS. On any other code those fields stay null, and only the success flag, the
 * code and the details text are set. The class is Serializable with a fixed serialVersionUID.
 */
package net.norterel.restotablet.integration.getnet;

import android.content.Intent;
import androidx.annotation.NonNull;

import java.io.Serializable;

import net.norterel.restotablet.utils.NumberFormatUtil;

public class GetnetDTO implements Serializable {

    private static final long serialVersionUID = -1205344469780405986L;

    private String resultDetails;

    /**
     * When built by create this mirrors whether resultActionCode is SUCCESS, but the setters can
     * change either one independently.
     */
    private boolean isSuccess;

    private GetnetResultActionCode resultActionCode;

    private Double amount;

    private String nsu;

    private String type;

    private String brand;

    private String inputType;

    /**
     * A Long, so a failed result leaves it null, while create stores 0 on success when the extra
     * is missing or blank.
     */
    private Long installments;

    private String authorizationCode;

    private String cardLastDigits;

    /**
     * Every extra is read as a string. The result extra must hold a decimal integer, or
     * Integer.parseInt throws NumberFormatException. A number with no matching code, such as 9,
     * becomes UNKNOWN and is treated as a failure.
     */
    public static GetnetDTO create(@NonNull Intent intent) {
        GetnetDTO instance = new GetnetDTO();
        instance.setResultDetails(intent.getStringExtra("resultDetails"));

        GetnetResultActionCode resultCode = GetnetResultActionCode.fromValue(Integer.parseInt(intent.getStringExtra("result")));
        instance.setResultActionCode(resultCode);

        if (GetnetResultActionCode.SUCCESS != resultCode) {
            instance.setSuccess(false);
        } else {
            instance.setSuccess(true);
            instance.setNsu(intent.getStringExtra("nsu"));
            instance.setType(intent.getStringExtra("type"));
            instance.setBrand(intent.getStringExtra("brand"));
            instance.setInputType(intent.getStringExtra("inputType"));
            instance.setAmount(NumberFormatUtil.toDouble(Long.parseLong(intent.getStringExtra("amount"))));

            String instalment = intent.getStringExtra("installments");
            // For example, "3" gives 3, while null, "" or "  " give 0; any other non-numeric text
            // throws NumberFormatException.
            long installmentLong = instalment == null || instalment.trim().isEmpty() ? 0l : Long.parseLong(instalment);

            instance.setInstallments(installmentLong);
            instance.setAuthorizationCode(intent.getStringExtra("authorizationCode"));
            instance.setCardLastDigits(intent.getStringExtra("cardLastDigits"));
        }
        return instance;

    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setResultActionCode(GetnetResultActionCode resultActionCode) {
        this.resultActionCode = resultActionCode;
    }

    public GetnetResultActionCode getResultActionCode() {
        return resultActionCode;
    }

    public String getResultDetails() {
        return resultDetails;
    }

    public void setResultDetails(String resultDetails) {
        this.resultDetails = resultDetails;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getNsu() {
        return nsu;
    }

    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public Long getInstallments() {
        return installments;
    }

    public void setInstallments(Long installments) {
        this.installments = installments;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getCardLastDigits() {
        return cardLastDigits;
    }

    public void setCardLastDigits(String cardLastDigits) {
        this.cardLastDigits = cardLastDigits;
    }
}
