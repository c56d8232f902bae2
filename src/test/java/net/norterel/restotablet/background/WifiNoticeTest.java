/*
 * Checks the order screen's Wi-Fi notice. Signal statistics are on, and a sticky Wi-Fi-enabled
 * state is sent before the screen opens. Three broadcasts follow, and the notice is checked after
 * each: RSSI -85 shows "Sinal inutilizável", a disabled state shows "Wi-Fi desligado", and RSSI
 * -45 hides the view.
 */
package net.norterel.restotablet.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.support.AppSettings;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;

/** Job 12: with signal statistics on, the order screen's Wi-Fi receiver shows the state and signal notices. */
@RunWith(RobolectricTestRunner.class)
public class WifiNoticeTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void wifiBroadcastsShowTheirNoticeOnTheOrderScreen() {
        Context ctx = Waiter.context();
        DeviceLogin.loginWithProfileAndMenu(3, "MARIA", "2222", DeviceProfile.WAITER);
        AppSettings.setShowWifiSignalStatistics(ctx, true);
        // the system keeps the last Wi-Fi state as a sticky broadcast
        ctx.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // The screen opens after the sticky broadcast, so a receiver it registers for that action
        // gets the enabled state at registration.
        NovosPedidos2Activity order = Waiter.orderScreen(5);
        TextView notice = order.findViewById(R.id.wifiNotificationMessage);

        ctx.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -85));
        // Broadcast delivery is posted to the main looper; idling it runs the receiver before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Sinal inutilizável", notice.getText().toString());

        ctx.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wi-Fi desligado", notice.getText().toString());

        ctx.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -45));
        shadowOf(Looper.getMainLooper()).idle();
        // GONE after -45, even though the last state broadcast was disabled.
        assertEquals(View.GONE, notice.getVisibility());
    }
}
