// Stand-in for the Rede payment SDK, which no registry serves; its classes are seen here only under the obfuscated names k.a.a.*.
package k.a.a;

import android.content.Intent;

/**
 * Reads the reply Intent of the Rede payment app: extras status (a c_2.Status name), nsu,
 * authorizationCode and amount (cents). A missing or unknown status reads as FAILED.
 */
public class i_2 {

    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_NSU = "nsu";
    public static final String EXTRA_AUTHORIZATION_CODE = "authorizationCode";
    public static final String EXTRA_AMOUNT = "amount";

    public static c_2 d(Intent data) {
        c_2.Status status = c_2.Status.FAILED;
        String name = data == null ? null : data.getStringExtra(EXTRA_STATUS);
        if (name != null) {
            for (c_2.Status s : c_2.Status.values()) {
                if (s.name().equalsIgnoreCase(name)) {
                    status = s;
                }
            }
        }
        if (data == null) {
            return new c_2(status, null, null, 0L);
        }
        return new c_2(status, data.getStringExtra(EXTRA_NSU), data.getStringExtra(EXTRA_AUTHORIZATION_CODE),
                data.getLongExtra(EXTRA_AMOUNT, 0L));
    }
}
