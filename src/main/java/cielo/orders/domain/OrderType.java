/*
 * Two order kinds, each carrying a string value equal to its own name; the Companion is an empty
 * holder created once with a null marker.
 */
package cielo.orders.domain;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum OrderType {
    PAYMENT("PAYMENT"),

    AUTHORIZATION("AUTHORIZATION");

    public static final Companion Companion = new Companion(null);

    private String value;

    OrderType(String value) {
        this.value = value;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
