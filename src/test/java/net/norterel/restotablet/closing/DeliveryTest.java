/*
 * Opens the deliveries list with the cashier opened and checks its two rows. It then opens the
 * second delivery in the closing screen and pays it in cash. The change message, the printed
 * receipt and the server's delivery list afterwards confirm that only this delivery was closed.
 */
package net.norterel.restotablet.closing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.RestaurantApi;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.PrinterOutput;
import net.norterel.restotablet.R;
import net.norterel.restotablet.cashier.CashierDesk;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.tasks.DeliveriesActivity;
import net.norterel.restotablet.tasks.EncerrarDelivery;

/** Deliveries: the list (DeliveriesActivity), a tap opens EncerrarDelivery, paid in cash and closed with its receipt. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    @Rule public final BackOffice backOffice = new BackOffice();

    @Test
    public void deliveryFromTheListPaidAndClosed() {
        Context ctx = SaleDesk.context();
        Perfil perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        CashierDesk.openCashier(ctx, perfil);
        DeliveriesActivity list = Robolectric.buildActivity(DeliveriesActivity.class,
                new Intent(ctx, DeliveriesActivity.class)).setup().get();
        RecyclerView deliveries = list.findViewById(R.id.deliveryList);
        // The list is filled after setup returns, so its rows are awaited before they are read or
        // clicked.
        AppStarter.waitUntil(() -> deliveries.getChildCount() == 2);
        assertTrue(AppStarter.visibleTexts(list).matches("(?s).*ANA SOUZA\n200000001.*BRUNO LIMA\n200000002.*"));

        // Row 1 is the second delivery, whose number then appears on the receipt.
        deliveries.getChildAt(1).performClick();
        EncerrarDelivery delivery = AppStarter.next(list, EncerrarDelivery.class);
        // The items are read only after the loading progress dialog has gone.
        AppStarter.waitUntil(() -> !SaleDesk.anyProgressShowing());
        assertTrue(AppStarter.visibleTexts(delivery).contains("PEIXE GRELHADO"));
        shadowOf(delivery).clickMenuItem(R.id.actionPay);
        SaleDesk.pay("DINHEIRO", "60,00");
        String closing = SaleDesk.message();
        // Change is 60,00 − 57,60 = 2,40, where 57,60 is the total after the 6,40 discount shown
        // on the receipt.
        assertTrue(closing, closing.contains("Troco: R$\u00a02,40"));
        // Unlike the counter and table sales, a single answer is enough here before the screen
        // finishes.
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);
        AppStarter.waitUntil(delivery::isFinishing);

        String receipt = PrinterOutput.receiptPrinterText(ctx);
        assertTrue(receipt, receipt.matches("(?s).*DELIVERY \\(200000002\\).*Desconto: +6,40\n"
                + "Total Geral: +57,60\nDINHEIRO: +60,00\nTroco: +2,40\n.*"));
        // Of the two deliveries listed at the start, one remains on the server.
        assertEquals(1, RestaurantApi.getInstance().getDeliveries(1).size());
    }
}
