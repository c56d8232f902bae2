/*
 * String constants naming keys for version, user, organization, device identifiers and server
 * address; the private constructor keeps the class from being instantiated.
 */
package net.norterel.restotablet.utils;

public final class LogKeyUtil {

    private LogKeyUtil() {

    }

    public static final String VERSION_NAME = "VersionName";

    public static final String USER_NAME = "UserName";

    public static final String ORGANIZATION = "Organization";

    /**
     * Joins the organization and user name key names with a slash.
     */
    public static final String ORGANIZATION_MORE_USER_NAME = "Organization/UserName";

    public static final String SECURE_ID = "SecureId";

    public static final String WIFI_MAC_ADDRESS = "Wifi-MAC-Address";

    public static final String DEVICE_ID = "DeviceId";

    public static final String LOGIN_TYPE_DIGITS = "Digits";

    public static final String SERVER_ADDRESS = "ServerAddress";

    public static final String ORGANIZATION_UNITY = "Organization-Unity";
}
