/*
 * Checks the ready-order poller against the BackOffice rule's server. While request-orders is off,
 * startService queues nothing. With it on and an interval of 1, a real order is submitted and its
 * number is taken from the first production print. The service is then built from the queued
 * intent and left polling. Marking the order ready on the server must post exactly one matching
 * notification, and after notifications are cleared, further polls must not post it again.
 */
package net.norterel.restotablet.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import app.api.OrderApi;
import app.database.ProductDao;
import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.service.RequestOrdersFromDeviceService;

/** Job 12: the orders service polls /pedidos/dispositivo.asp and notifies each ready order once. */
@RunWith(RobolectricTestRunner.class)
public class OrdersReadyNotificationTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void sentOrderThatBecomesReadyIsNotifiedOnce() throws Exception {
        Context ctx = Waiter.context();
        DeviceLogin.loginWithProfileAndMenu(2, "JOAO", "1111", DeviceProfile.WAITER);
        RequestOrdersFromDeviceService.startService(ctx);     // setting off: nothing starts
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        AppSettings.setEnableRequestOrders(ctx, true);
        // The fixed sleeps below (1.5 s before marking ready, 2.5 s after cancelling) are timed
        // against this interval of 1 on the running service.
        AppSettings.setIntervalTime(ctx, 1);
        Pedido pedido = new Pedido();
        pedido.setUnidade(1);
        pedido.setAtendimento(5);
        pedido.setProduto(new ProductDao(ctx).findProductByIdInt(1));
        pedido.setQuantidade(1);
        // The order number comes from the submit reply, in the header of the first production
        // print; the notification title and markOrderReady both use it.
        String number = OrderApi.getInstance().submitOrders(Collections.singletonList(pedido), false)
                .getImpressoesProducao().get(0).getCabecalhoProducao().getPedido();

        // started as LoginActivity starts it after a good login
        RequestOrdersFromDeviceService.startService(ctx);
        // Robolectric only records a started service, so the queued intent is popped here and the
        // service is created and sent onStartCommand by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<RequestOrdersFromDeviceService> service =
                Robolectric.buildService(RequestOrdersFromDeviceService.class, started).create().startCommand(0, 1);
        try {
            Thread.sleep(1500);
            assertEquals(0, ready(number));      // not ready yet: nothing posted
            backOffice.server().markOrderReady(Long.parseLong(number));
            AppStarter.waitUntil(() -> ready(number) == 1);
            ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();  // swiped away
            Thread.sleep(2500);                  // two more polls: the order is not notified again
            assertEquals(0, ready(number));
        } finally {
            // Destroyed in finally, so the service's onDestroy runs even when an assertion above
            // fails.
            service.destroy();
        }
    }

    /**
     * Counts the posted notifications for this order at table 5. For number "123", the title must
     * be "O pedido: 123, está pronto." and the text "Atendimento: 5". Other notifications are
     * ignored, so after cancelAll the count is 0 unless the order is posted again.
     */
    private static int ready(String number) {
        NotificationManager manager = (NotificationManager) Waiter.context().getSystemService(Context.NOTIFICATION_SERVICE);
        int count = 0;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (("O pedido: " + number + ", está pronto.").equals(n.extras.getString(Notification.EXTRA_TITLE))
                    && "Atendimento: 5".equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                count++;
            }
        }
        return count;
    }

}
