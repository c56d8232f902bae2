/*
 * Sends one dish to one guest tag and another product to each of two other tags on table 5, with
 * sub-attendances on, then splits the dish from the sale screen. After the split, the server's
 * bill for each guest and the screen's grouping are checked. The dish's three shares must add up
 * to one unit and to its full price.
 */
package net.norterel.restotablet.closing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.RestaurantApi;
import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;
import net.norterel.restotablet.cashier.CashierDesk;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.reports.EncerrarVendaActivity;

/** Splitting an item between sub-attendances (long press -> RatearItemDialog -> RateioItemDialog) in the sale screen. */
@RunWith(RobolectricTestRunner.class)
public class SplitItemTest {

    @Rule public final BackOffice backOffice = new BackOffice();

    @Test
    public void itemSplitBetweenThreeGuests() {
        Context ctx = SaleDesk.context();
        Perfil perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        // Turned on for this test so that the orders and the sale screen use guest tags.
        AppSettings.setSubAttendance(ctx, true);
        SaleDesk.sendOrder(5, "ANA", 11);
        SaleDesk.sendOrder(5, "BIA", 1);
        SaleDesk.sendOrder(5, "CAIO", 1);
        EncerrarVendaActivity sale = SaleDesk.tableSale(5, perfil, CashierDesk.openCashier(ctx, perfil));

        ViewGroup items = sale.findViewById(R.id.rptposicaodamesaactivity2_layout03);
        // Every item line whose text names the dish gets a long press, which starts the split.
        for (int i = 0; i < items.getChildCount(); i++) {
            View line = items.getChildAt(i);
            if (((TextView) line).getText().toString().contains("PEIXE GRELHADO")) line.performLongClick();
        }
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);
        RecyclerView guests = SaleDesk.latest().findViewById(R.id.listMemorando);
        // Four rows: one for all guests plus one for each guest tag on the table.
        AppStarter.waitUntil(() -> guests.getChildCount() == 4);   // TODOS, ANA, BIA, CAIO
        guests.getChildAt(0).performClick();                    // not to TODOS
        SaleDesk.latest().findViewById(R.id.btnConfirm).performClick();
        // Splitting on the name with limit -1 yields one more piece than there are occurrences, so
        // 4 pieces means the dish now shows three times, once per guest.
        AppStarter.waitUntil(() -> AppStarter.visibleTexts(sale).split("PEIXE GRELHADO", -1).length == 4);

        // These sum only the product 11 lines, across all three guests' bills.
        double quantity = 0;
        double total = 0;
        for (String guest : new String[] {"ANA", "BIA", "CAIO"}) {
            for (PedidoAtendimentoDTO line : RestaurantApi.getInstance().getAccountBill(1, 5, guest)) {
                if (!"11".equals(line.getProdutoID())) continue;
                quantity += line.getQuantidadeFloat();
                total += line.getTotalUn();
                if (guest.equals("BIA")) assertEquals(21.12, line.getTotalUn(), 0.01); // 0,33 of 64,00
            }
        }
        assertEquals(1.0, quantity, 0.0001); // the whole item, in three shares
        // The shares of 64,00 must add back to the full price within a cent.
        assertEquals(64.0, total, 0.01);
        String screen = AppStarter.visibleTexts(sale);
        assertTrue(screen, screen.matches("(?s).*ANA >.*PEIXE GRELHADO.*BIA >.*PEIXE GRELHADO.*CAIO >.*PEIXE GRELHADO.*"));
    }
}
