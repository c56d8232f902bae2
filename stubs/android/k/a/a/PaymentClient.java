// Stand-in for the Rede payment SDK, which no registry serves; its classes are seen here only under the obfuscated names k.a.a.*.
package k.a.a;

import android.content.Context;

/**
 * Entry point of the SDK: e(type, amount) starts a payment request.
 */
public class PaymentClient {

    private final Context context;

    public PaymentClient(Context context) {
        this.context = context;
    }

    public d_2 e(a_2 paymentType, long amount) {
        return new d_2(paymentType, amount);
    }
}
