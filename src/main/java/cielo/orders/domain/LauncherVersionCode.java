/*
 * Holds ten fixed integer constants and exposes each one twice: through a static getter on the
 * class and through the Companion instance, whose getters read the same private fields, so both
 * routes always return the same value. Every field is static final, so nothing here changes the
 * values at run time. The Companion is created once, in the static field initializer, with a null
 * marker.
 */
package cielo.orders.domain;

import kotlin.jvm.internal.DefaultConstructorMarker;

final public class LauncherVersionCode {
    private static final int authorization = 32400;
    private static final int cieloIntegration = 70;
    private static final int accessKey = 1270000;
    private static final int checkoutWithEmail = 79;
    private static final int getOrdersRelease = 55;
    private static final int newPaymentTypesRelease = 53;
    /**
     * multiMerchantCode and paymentCodes hold the same value, so their getters return equal
     * results; editing one constant does not change the other.
     */
    private static final int multiMerchantCode = 1310300;
    private static final int paymentCodes = 1310300;
    private static final int sdkRelease = 42;
    private static final int accessKeyRelease = 45;
    public static final LauncherVersionCode.Companion Companion = new LauncherVersionCode.Companion((DefaultConstructorMarker)null);

    public static final int getAuthorization() {
        return authorization;
    }

    public static final int getCieloIntegration() {
        return cieloIntegration;
    }

    public static final int getAccessKey() {
        return accessKey;
    }

    public static final int getCheckoutWithEmail() {
        return checkoutWithEmail;
    }

    /**
     * The method shares its name with the field getOrdersRelease; Java keeps field and method
     * names apart, so the return reads the field.
     */
    public static final int getOrdersRelease() {
        return getOrdersRelease;
    }

    public static final int getNewPaymentTypesRelease() {
        return newPaymentTypesRelease;
    }

    public static final int getMultiMerchantCode() {
        return multiMerchantCode;
    }

    public static final int getPaymentCodes() {
        return paymentCodes;
    }

    public static final int getSdkRelease() {
        return sdkRelease;
    }

    public static final int getAccessKeyRelease() {
        return accessKeyRelease;
    }

    final public static class Companion {
        public final int getAuthorization() {
            return LauncherVersionCode.authorization;
        }

        public final int getCieloIntegration() {
            return LauncherVersionCode.cieloIntegration;
        }

        public final int getAccessKey() {
            return LauncherVersionCode.accessKey;
        }

        public final int getCheckoutWithEmail() {
            return LauncherVersionCode.checkoutWithEmail;
        }

        public final int getOrdersRelease() {
            return LauncherVersionCode.getOrdersRelease;
        }

        public final int getNewPaymentTypesRelease() {
            return LauncherVersionCode.newPaymentTypesRelease;
        }

        public final int getMultiMerchantCode() {
            return LauncherVersionCode.multiMerchantCode;
        }

        public final int getPaymentCodes() {
            return LauncherVersionCode.paymentCodes;
        }

        public final int getSdkRelease() {
            return LauncherVersionCode.sdkRelease;
        }

        public final int getAccessKeyRelease() {
            return LauncherVersionCode.accessKeyRelease;
        }

        private Companion() {
        }

        /**
         * This constructor only delegates to the private one and ignores its marker argument, so
         * passing null, as the outer class does, works.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
