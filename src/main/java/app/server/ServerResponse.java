package app.server;

/**
 * Outcome of one request made by {@link ServerHttpClient#executeRequest}: the result code
 * (0 OK, 1 unsuccessful response, 2 I/O error, 4 no network, 5 not on the preferred wifi),
 * the message, the response body and how long the request took, in milliseconds.
 */
public class ServerResponse {

    private int code;
    private String error = "";
    private String body = "";
    private long elapsedMillis;

    public void set(int code, String error, String body, long elapsedMillis) {
        this.code = code;
        this.error = error;
        this.body = body;
        this.elapsedMillis = elapsedMillis;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getBody() {
        return body;
    }
}
