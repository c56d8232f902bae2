// Stand-in for PagSeguro's PlugPagService wrapper (PlugPagTransactionResult), which no registry serves: the outcome of one transaction.
package br.com.uol.pagseguro.plugpagservice.wrapper;

import java.io.Serializable;

public class PlugPagTransactionResult implements Serializable {

    private final Integer result;
    private final String message;
    private final String amount;
    private final String nsu;
    private final String autoCode;

    /** result is PlugPag.RET_OK on success; amount is in cents. */
    public PlugPagTransactionResult(Integer result, String message, String amount, String nsu, String autoCode) {
        this.result = result;
        this.message = message;
        this.amount = amount;
        this.nsu = nsu;
        this.autoCode = autoCode;
    }

    public Integer getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getAmount() {
        return amount;
    }

    public String getNsu() {
        return nsu;
    }

    public String getAutoCode() {
        return autoCode;
    }
}
