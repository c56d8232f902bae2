// Stand-in for the Rede payment SDK, which no registry serves; its classes are seen here only under the obfuscated names k.a.a.*.
package k.a.a;

import android.content.Intent;

/**
 * Payment request: type and amount (cents), installments set with c(n); b() gives the Intent that
 * starts the Rede payment app.
 */
public class d_2 {

    public static final String ACTION_PAYMENT = "k.a.a.action.PAYMENT";
    public static final String EXTRA_PAYMENT_TYPE = "paymentType";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_INSTALLMENTS = "installments";

    private final a_2 paymentType;
    private final long amount;
    private int installments = 1;

    public d_2(a_2 paymentType, long amount) {
        if (paymentType == null) {
            throw new IllegalArgumentException("Tipo de pagamento não informado.");
        }
        if (amount <= 0) {
            throw new IllegalArgumentException("Valor inválido.");
        }
        this.paymentType = paymentType;
        this.amount = amount;
    }

    public d_2 c(int installments) {
        if (installments < 1) {
            throw new IllegalArgumentException("Quantidade de parcelas inválida.");
        }
        this.installments = installments;
        return this;
    }

    public Intent b() {
        boolean parcelado = paymentType == a_2.CREDITO_PARCELADO || paymentType == a_2.CREDITO_PARCELADO_EMISSOR;
        if (parcelado && installments < 2) {
            throw new IllegalArgumentException("Crédito parcelado pede ao menos 2 parcelas.");
        }
        Intent intent = new Intent(ACTION_PAYMENT);
        intent.putExtra(EXTRA_PAYMENT_TYPE, paymentType.name());
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_INSTALLMENTS, parcelado ? installments : 1);
        return intent;
    }
}
