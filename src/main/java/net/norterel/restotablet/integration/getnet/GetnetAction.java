/*
 * Maps each supported Getnet app operation to its deep-link URI string, which getUri parses into
 * an Android Uri on every call.
 */
package net.norterel.restotablet.integration.getnet;

import android.net.Uri;

public enum GetnetAction {

    PAYMENT("getnet://pagamento/v1/payment"),
    PRE_AUTHORIZATION("getnet://pagamento/v1/pre-authorization");

    private String value;

    GetnetAction(String value) {
        this.value = value;
    }

    public Uri getUri() {
        return Uri.parse(this.value);
    }

}
