// Stand-in for the Rede payment SDK, which no registry serves; its classes are seen here only under the obfuscated names k.a.a.*.
package k.a.a;

/**
 * Reply of the Rede payment app for one payment; f() is its status.
 */
public class c_2 {

    public enum Status {
        AUTHORIZED,
        DECLINED,
        FAILED
    }

    private final Status status;
    private final String nsu;
    private final String authorizationCode;
    private final long amount;

    public c_2(Status status, String nsu, String authorizationCode, long amount) {
        this.status = status;
        this.nsu = nsu;
        this.authorizationCode = authorizationCode;
        this.amount = amount;
    }

    public Status f() {
        return status;
    }

    public String getNsu() {
        return nsu;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    /** In cents. */
    public long getAmount() {
        return amount;
    }
}
