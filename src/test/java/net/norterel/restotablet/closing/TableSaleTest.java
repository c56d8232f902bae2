/*
 * Exercises the table closing screen with the cashier opened and products sent to the table. Most
 * tests call openSale, which fills the shared perfil and sale fields, then open the payment dialog
 * from the pay menu item and drive it with SaleDesk. Results are checked on the printed receipt,
 * toasts, alert messages and the server's bill balance. Two tests build the screen themselves to
 * check the closing lock on the back office. One stops and restarts the server to leave a payment
 * unregistered and resume it from the home screen.
 */
package net.norterel.restotablet.closing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.api.RestaurantApi;
import app.support.AppSettings;
import backoffice.BackOfficeServer;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.MainActivity;
import net.norterel.restotablet.MenuLoad;
import net.norterel.restotablet.PrinterOutput;
import net.norterel.restotablet.R;
import net.norterel.restotablet.cashier.CashierDesk;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.ResultCodeHelper;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.reports.EncerrarVendaActivity;

/**
 * Closing a table sale (EncerrarVendaActivity): card (NSU + authorisation code) then cash with change,
 * closed with the non-fiscal receipt, or with a CPF and the fiscal document (NFC-e); card overpay,
 * cancelled card, part paid, a payment the server missed resent from the home screen, cashier closed.
 */
@RunWith(RobolectricTestRunner.class)
public class TableSaleTest {

    @Rule public final BackOffice backOffice = new BackOffice();

    private final Context ctx = SaleDesk.context();
    /**
     * Both fields are set by openSale(boolean); perfil is also set directly by the two lock tests.
     */
    private Perfil perfil;
    private EncerrarVendaActivity sale;

    /** The cashier opened, two items (64,00 + 6,00 + 10 % fee = 77,00) sent to table 5, its sale screen open. */
    private void openSale() {
        openSale(false);
    }

    private void openSale(boolean fiscal) {
        // Only the fiscal test passes true, choosing the profile that issues the NFC-e.
        perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", fiscal ? DeviceProfile.CASHIER_WITH_NFCE : DeviceProfile.CASHIER);
        CaixaStatus status = CashierDesk.openCashier(ctx, perfil);
        // The varargs are product ids, so products 11 and 1 are sent, one unit each.
        SaleDesk.sendOrder(5, 11, 1);
        sale = SaleDesk.tableSale(5, perfil, status);
    }

    /**
     * Opens the payment dialog from the screen's pay menu item; a test calls it again to reopen
     * the dialog after a cancelled payment.
     */
    private void startPaying() {
        shadowOf(sale).clickMenuItem(R.id.actionPay);
    }

    @Test
    public void halfByCardHalfInCashClosedWithReceipt() {
        openSale();
        startPaying();
        // 38,50 is half of 77,00, and a card amount is followed by the card dialog, which card()
        // fills.
        SaleDesk.pay("CARTAO DE CREDITO", "38,50");
        SaleDesk.card("123456", "A1B2C3", true);
        SaleDesk.pay("DINHEIRO", "50,00");
        String totalized = SaleDesk.message();
        // After the card payment 38,50 is left, so 50,00 in cash gives 11,50 change.
        assertTrue(totalized, totalized.contains("Atendimento totalizado") && totalized.contains("Troco: R$\u00a011,50"));
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);   // no CPF
        AppStarter.waitUntil(sale::isFinishing);

        String receipt = PrinterOutput.receiptPrinterText(ctx);
        assertTrue(receipt, receipt.matches("(?s).*MESA 5.*Total Geral: +77,00\n"
                + "CARTAO DE CREDITO: +38,50\nDINHEIRO: +50,00\nTroco: +11,50\n.*"));
        // An empty bill shows the table was closed on the server.
        assertTrue(RestaurantApi.getInstance().getAccountBill(1, 5, null).isEmpty());
    }

    @Test
    public void closedWithCpfPrintsTheFiscalDocument() {
        openSale(true);
        startPaying();
        SaleDesk.pay("DINHEIRO", "77,00");
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);
        // The CPF goes into the prompt's first input, and the printed document shows it as digits
        // only.
        CashierDesk.inputs(SaleDesk.latest().getWindow().getDecorView()).get(0).setText("123.456.789-09");
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);
        // The wait matches the progress message, so the clock is advanced only once the screen is
        // waiting for the fiscal document.
        AppStarter.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && "Aguardando Documento Fiscal...".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // the screen waits for the DF-e
        AppStarter.waitUntil(sale::isFinishing);

        String nfce = PrinterOutput.receiptPrinterText(ctx);
        assertTrue(nfce, nfce.matches("(?s).*TOTAL R\\$ +77,00.*CONSUMIDOR - CPF 12345678909.*NFC-e .*"));
    }

    @Test
    public void cardOverpayIsRefusedAndCancelledCardLeavesBalance() {
        openSale();
        startPaying();
        // 77,01 is one cent over the 77,00 balance, so the dialog refuses it with a toast.
        SaleDesk.pay("CARTAO DE CREDITO", "77,01");
        assertEquals("Informe o valor abaixo ou igual o saldo restante a pagar", ShadowToast.getTextOfLatestToast());

        SaleDesk.pay("CARTAO DE DEBITO", "77,00");
        // Cancelling the card dialog drops the debit payment, so the balance stays at 77,00.
        SaleDesk.card("123456", "A1B2C3", false);
        assertEquals("Pagamento foi cancelado.", ShadowToast.getTextOfLatestToast());
        assertEquals(77.0, SaleDesk.balance(5), 0.001);

        // back (or a touch outside) cancels the card dialog the same way
        startPaying();
        SaleDesk.pay("CARTAO DE CREDITO", "77,00");
        // The previous toast has the same text, so it is cleared to prove that the cancel below
        // raises a new one.
        ShadowToast.reset();
        // cancel() acts as back or a touch outside would, not as the dialog's cancel button.
        SaleDesk.latest().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("Pagamento foi cancelado.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingATableThatAnotherCashierIsClosingKeepsItsLock() throws Exception {
        perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        CaixaStatus status = CashierDesk.openCashier(ctx, perfil);
        SaleDesk.sendOrder(5, 11, 1);
        // Locks table 5 on the back office under another connection name, as a second cashier
        // would, before this screen opens the table.
        HttpURLConnection otherCashier = (HttpURLConnection) new URL("http://" + BackOffice.HOST + ":"
                + BackOfficeServer.DEFAULT_PORT + "/caixa/bloquear-atendimento.asp?atd=5").openConnection();
        otherCashier.setRequestProperty("Device", AppStarter.DEVICE_ID);
        otherCashier.setRequestProperty("Conexao", "outro-caixa");
        assertTrue(new String(otherCashier.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("bloqueado"));

        Intent intent = new Intent(ctx, EncerrarVendaActivity.class)
                .putExtra(BundleKey.ATENDIMENTO.name(), "5")
                .putExtra(BundleKey.PERFIL.name(), perfil)
                .putExtra(BundleKey.CAIXA_STATUS.name(), status);
        ActivityController<EncerrarVendaActivity> screen = Robolectric.buildActivity(EncerrarVendaActivity.class, intent).setup();
        // The screen finds the table locked elsewhere and says so.
        assertTrue(SaleDesk.message(), SaleDesk.message().contains("em fechamento em outro caixa"));
        // Declining leaves the screen, which is then destroyed as leaving would do.
        SaleDesk.answer(DialogInterface.BUTTON_NEGATIVE);
        screen.destroy();
        AppStarter.waitUntil(() -> !SaleDesk.anyProgressShowing());

        // The lock held by the other connection survives this screen's exit.
        assertTrue(BackOffice.httpGet("/atend_check_status.asp?u=1&a=5").contains("em fechamento no caixa"));
    }

    @Test
    public void leavingTheSaleReleasesItsLockWithNoProgressOnTheClosedScreen() throws Exception {
        perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        CaixaStatus status = CashierDesk.openCashier(ctx, perfil);
        // This sends products 11 and 2, one unit each, not two units, because the varargs are
        // product ids.
        SaleDesk.sendOrder(7, 11, 2);
        Intent intent = new Intent(ctx, EncerrarVendaActivity.class)
                .putExtra(BundleKey.ATENDIMENTO.name(), "7")
                .putExtra(BundleKey.PERFIL.name(), perfil)
                .putExtra(BundleKey.CAIXA_STATUS.name(), status);
        ActivityController<EncerrarVendaActivity> screen = Robolectric.buildActivity(EncerrarVendaActivity.class, intent).setup();
        AppStarter.waitUntil(() -> !ShadowDialog.getShownDialogs().isEmpty() && !SaleDesk.anyProgressShowing());
        // The status confirms that this screen took the lock before it is left.
        assertTrue(BackOffice.httpGet("/atend_check_status.asp?u=1&a=7").contains("em fechamento no caixa"));

        // The full pause, stop and destroy sequence is run, and no progress dialog may show on the
        // closing screen.
        screen.pause().stop().destroy();
        assertFalse(SaleDesk.anyProgressShowing());
        // The release is polled for up to 10 s, every 20 ms, because it may reach the server after
        // destroy returns.
        long end = System.currentTimeMillis() + 10000;
        while (BackOffice.httpGet("/atend_check_status.asp?u=1&a=7").contains("em fechamento") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(BackOffice.httpGet("/atend_check_status.asp?u=1&a=7").contains("em fechamento"));
    }

    @Test
    public void partPaidTableIsNotClosed() {
        openSale();
        startPaying();
        SaleDesk.pay("DINHEIRO", "30,00");

        // Instead of closing, the payment dialog comes back with what is left.
        TextView left = SaleDesk.latest().findViewById(R.id.labelRemainingToPay);
        // 30,00 of 77,00 leaves 47,00, which the label starts with.
        assertTrue(left.getText().toString(), left.getText().toString().startsWith("Falta pagar: 47"));
        SaleDesk.latest().findViewById(R.id.btnCancel).performClick();
        // Cancelling the reopened dialog keeps the 30,00 recorded, so the server's balance is
        // 47,00 and the table still has a bill.
        assertEquals(47.0, SaleDesk.balance(5), 0.001);
        assertFalse(RestaurantApi.getInstance().getAccountBill(1, 5, null).isEmpty());
    }

    @Test
    public void paymentNotRegisteredIsResentWhenTheHomeStarts() throws Exception {
        openSale();
        startPaying();
        // With the server stopped the payment can't be registered, so the screen offers a retry.
        backOffice.server().stop();   // the network drops
        SaleDesk.pay("DINHEIRO", "77,00");
        assertTrue(SaleDesk.message().endsWith("Tentar novamente ?"));
        SaleDesk.answer(DialogInterface.BUTTON_NEGATIVE);
        SaleDesk.answer(DialogInterface.BUTTON_NEGATIVE);   // not discarded

        backOffice.server().start();
        // The menu is loaded again after the restart, before the home activity starts.
        MenuLoad.fromServer();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup().get();
        AppStarter.next(home, EncerrarVendaActivity.class);   // the home resumes the stored payment
        // The resumed screen asks about the pending payment; retrying registers it and the table
        // totals with nothing left.
        AppStarter.waitUntil(() -> SaleDesk.message().startsWith("Existe um pagamento já efetuado e não registrado"));
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);   // "Tentar novamente"
        assertTrue(SaleDesk.message().startsWith("Atendimento totalizado"));
        assertEquals(0.0, SaleDesk.balance(5), 0.001);
    }

    @Test
    public void paymentWithCashierClosedIsRefused() {
        openSale();
        // The cashier is closed on the server after the sale screen has opened with it open.
        CashierDesk.closeCashier(ctx, perfil, AppSettings.getCashier(ctx));   // closed meanwhile
        startPaying();
        SaleDesk.pay("DINHEIRO", "77,00");
        assertEquals("O servidor informou que o caixa está fechado.", SaleDesk.message());
        SaleDesk.answer(DialogInterface.BUTTON_POSITIVE);
        // Acknowledging the refusal finishes the screen with the CASHIER_CLOSED result for its
        // caller, and the balance is left untouched.
        assertTrue(sale.isFinishing());
        assertEquals(ResultCodeHelper.CASHIER_CLOSED.getCode(), shadowOf(sale).getResultCode());
        assertEquals(77.0, SaleDesk.balance(5), 0.001);
    }
}
