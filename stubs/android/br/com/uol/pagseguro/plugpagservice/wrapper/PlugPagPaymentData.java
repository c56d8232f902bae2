// Stand-in for PagSeguro's PlugPagService wrapper (PlugPagPaymentData), which no registry serves: the values of one payment request.
package br.com.uol.pagseguro.plugpagservice.wrapper;

import java.io.Serializable;

public class PlugPagPaymentData implements Serializable {

    private final int type;
    private final int amount;
    private final int installmentType;
    private final int installments;
    private final String userReference;
    private final boolean printReceipt;

    /** amount is in cents. */
    public PlugPagPaymentData(int type, int amount, int installmentType, int installments, String userReference, boolean printReceipt) {
        this.type = type;
        this.amount = amount;
        this.installmentType = installmentType;
        this.installments = installments;
        this.userReference = userReference;
        this.printReceipt = printReceipt;
    }

    public int getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public int getInstallmentType() {
        return installmentType;
    }

    public int getInstallments() {
        return installments;
    }

    public String getUserReference() {
        return userReference;
    }

    public boolean getPrintReceipt() {
        return printReceipt;
    }
}
