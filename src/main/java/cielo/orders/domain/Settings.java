/*
 * Stores a merchant code and a logic number, both starting as empty strings and replaced through
 * setters. It also exposes two fixed labels, EC and POS, through static getters and through the
 * Companion, which reads the same private constants.
 */
package cielo.orders.domain;

import kotlin.jvm.internal.DefaultConstructorMarker;

final public class Settings {
    private String merchantCode = "";
    private String logicNumber = "";
    private static final String EC = "EC";
    private static final String POS = "POS";
    /**
     * The Companion is built once at class load with a null marker, which its constructor ignores.
     */
    public static final Settings.Companion Companion = new Settings.Companion((DefaultConstructorMarker)null);

    public final String getMerchantCode() {
        return this.merchantCode;
    }

    public final void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public final void setLogicNumber(String logicNumber) {
        this.logicNumber = logicNumber;
    }

    public static final String getEc() {
        return EC;
    }

    public static final String getPos() {
        return POS;
    }

    final public static class Companion {
        public final String getEc() {
            return Settings.EC;
        }

        public final String getPos() {
            return Settings.POS;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
