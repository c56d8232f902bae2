/*
 * Callback contract for Wi-Fi events (enabled, disabled, connected, disconnected and signal
 * changes), plus an enum that turns a raw signal value into a level. Each level carries a message
 * string, a notification style and a threshold, and implementers receive one of these levels
 * through onSignalChanged.
 */
package net.norterel.restotablet.receiver.listener;

import net.norterel.restotablet.R;

public interface WifiListener {

    public void onWifiEnabled();

    public void onWifiDisabled();

    public void onWifiConnected();

    public void onWifiDisconnected();

    public void onSignalChanged(WifiSignalNotificationMessage message);

    /**
     * The constants run from the highest threshold to the lowest, and fromSignalStrength depends
     * on that order.
     */
    public enum WifiSignalNotificationMessage {
        GOOD_SIGNAL(R.string.wifi_good_signal, R.style.wifi_good_signal_notification, -50),
        MEDIUM_SIGNAL(R.string.wifi_medium_signal, R.style.wifi_medium_signal_notification, -60),
        BAD_SIGNAL(R.string.wifi_bad_signal, R.style.wifi_bad_signal_notification, -67),
        CRITICAL_SIGNAL(R.string.wifi_critical_signal, R.style.wifi_critical_signal_notification, -70),
        UNUSABLE_SIGNAL(R.string.wifi_unusable_signal, R.style.wifi_unusable_signal_notification, -80);

        private final int messageResId;
        private final int styleResId;
        private final int threshold;

        private WifiSignalNotificationMessage(int messageId, int styleResId, int threshold) {
            this.messageResId = messageId;
            this.styleResId = styleResId;
            this.threshold = threshold;
        }

        /**
         * Returns the first level whose threshold is at or below the value: -55 fails GOOD (-50)
         * and returns MEDIUM (-60), -70 returns CRITICAL, and -90 passes no threshold and falls
         * through to UNUSABLE.
         */
        public static WifiSignalNotificationMessage fromSignalStrength(int signalStrength) {
            for (WifiSignalNotificationMessage wifiSituation : values()) {
                if (wifiSituation.getThreshold() <= signalStrength) {
                    return wifiSituation;
                }
            }

            return WifiListener.WifiSignalNotificationMessage.UNUSABLE_SIGNAL;
        }

        public int getMessageResId() {
            return messageResId;
        }

        public int getThreshold() {
            return threshold;
        }

        public int getStyleResId() {
            return styleResId;
        }
    }
}
