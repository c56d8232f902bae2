/*
 * Builds a counter sale through the order screen, with the cashier opened and the menu loaded,
 * then works its closing screen two ways. One test pays in cash and checks the change message and
 * the printed receipt. The other backs out of the sale and shows that cancelling fails for a user
 * without the permission and succeeds for an admin once a reason is given.
 */
package net.norterel.restotablet.closing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.MenuLoad;
import net.norterel.restotablet.PrinterOutput;
import net.norterel.restotablet.R;
import net.norterel.restotablet.cashier.CashierDesk;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.reports.EncerrarVendaBalcaoActivity;

/** Counter sale (EncerrarVendaBalcaoActivity): paid and closed with its receipt; cancelled after the permission check. */
@RunWith(RobolectricTestRunner.class)
public class CounterSaleTest {

    @Rule public final BackOffice backOffice = new BackOffice();

    private final Context ctx = SaleDesk.context();

    /**
     * Each test calls this first, so each starts from a freshly opened cashier and a new sale.
     */
    private EncerrarVendaBalcaoActivity counterSale() {
        Perfil perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        CashierDesk.openCashier(ctx, perfil);
        MenuLoad.fromServer();
        return SaleDesk.counterSale("1", "2", "20", "1");   // 2 x 6,00 + 29,90 = 41,90
    }

    @Test
    public void counterSalePaidAndClosedWithReceipt() {
        EncerrarVendaBalcaoActivity sale = counterSale();
        shadowOf(sale).clickMenuItem(R.id.actionPay);
        SaleDesk.pay("DINHEIRO", "50,00");
        String change = SaleDesk.message();
        // Change is 50,00 − 41,90 = 8,10, and the expected text has a non-breaking space after R$,
        // as the message's currency format writes it.
        assertTrue(change, change.contains("Troco: R$\u00a08,10"));
        // The first answer dismisses the change alert before the CPF question appears.
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);   // no CPF
        AppStarter.waitUntil(sale::isFinishing);

        String receipt = PrinterOutput.receiptPrinterText(ctx);
        // (?s) lets .* cross line breaks, while the total, payment and change lines must still
        // follow one another directly, each label followed by spaces and its amount.
        assertTrue(receipt, receipt.matches("(?s).*BALCAO.*Total Geral: +41,90\\nDINHEIRO: +50,00\\nTroco: +8,10\\n.*"));
    }

    @Test
    public void cancelNeedsAUserWithThePermission() {
        EncerrarVendaBalcaoActivity sale = counterSale();
        sale.onBackPressed();
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);   // "Deseja cancelar o atendimento ?"
        login("3", "2222");                                  // maria: no permission
        // The refused login leaves the sale open, so after this alert is dismissed the whole back,
        // confirm and login sequence is repeated.
        assertEquals("Usuário inválido.", SaleDesk.message());
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);

        sale.onBackPressed();
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);
        login("1", "1234");                                  // admin
        Dialog reason = SaleDesk.latest();
        ((EditText) reason.findViewById(R.id.productQuantity)).setText("CLIENTE DESISTIU");
        // In this dialog btnCancel carries out the cancellation, as the activity then finishes
        // with the success toast.
        reason.findViewById(R.id.btnCancel).performClick();
        AppStarter.waitUntil(sale::isFinishing);
        assertEquals("Cancelamento efetuado com sucesso", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills and confirms whichever login dialog is on top, once any progress dialog has closed.
     */
    private static void login(String userId, String password) {
        Dialog dialog = SaleDesk.latest();
        ((EditText) dialog.findViewById(R.id.inputUserId)).setText(userId);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.btnConfirm).performClick();
    }
}
