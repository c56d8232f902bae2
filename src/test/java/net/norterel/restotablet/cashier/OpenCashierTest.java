/*
 * Covers opening the cashier in three ways: a normal open with two amounts, leaving the screen
 * while its loads are held and then fail, and a second open that is refused. The first test
 * compares the server's session with the one the app stored and checks the opening slip. The third
 * checks the dialog message, that the screen stays open and that the server's session is
 * unchanged.
 */
package net.norterel.restotablet.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.RestaurantApi;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.PrinterOutput;
import net.norterel.restotablet.fragment.AbrirCaixaActivity;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;

/** Opening the cashier (AbrirCaixaActivity) with amounts per payment method, and its refusal when already open. */
@RunWith(RobolectricTestRunner.class)
public class OpenCashierTest {

    @Rule public final BackOffice backOffice = new BackOffice();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void openWithTwoAmountsThenStatusIsOpen() {
        Perfil perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        CaixaStatus stored = CashierDesk.openCashier(ctx, perfil, "100,00", "50,00");

        CaixaStatus server = RestaurantApi.getInstance().getCashierStatus(perfil.getConexaoId(), 4);
        assertFalse(server.isNotOpened());
        // The same session id on the server and in the app's settings ties the stored status to
        // this open.
        assertEquals(server.getSessaoId(), stored.getSessaoId());
        String slip = PrinterOutput.receiptPrinterText(ctx);
        // CONTA: COFRE is the target account that CashierDesk selects on the first page.
        assertTrue(slip, slip.contains("ABERTURA DE CAIXA") && slip.contains("CONTA: COFRE"));
        assertTrue(slip, slip.matches("(?s).*DINHEIRO +100,00.*CARTAO DE CREDITO +50,00.*"));
    }

    @Test
    public void leavingWhileTheMethodsLoadAndTheRequestFails() {
        Perfil perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        // A paused executor keeps the screen's AsyncTasks queued, so the activity can be torn down
        // before any of them runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent intent = new Intent(ctx, AbrirCaixaActivity.class);
        intent.putExtra(BundleKey.HAS_CLOSE_CASHIER.name(), false);
        intent.putExtra(BundleKey.PERFIL.name(), perfil);
        // The full lifecycle through destroy runs while the loads are still queued.
        Robolectric.buildActivity(AbrirCaixaActivity.class, intent).setup().pause().stop().destroy();

        // the failed load ends on a screen that is gone: nothing to show, and nothing throws
        backOffice.server().stop();
        // The queued tasks run only now, after the server is stopped, so their requests fail.
        // Idling then delivers their results to the destroyed screen; the test has no assert and
        // passes if nothing throws.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondOpenIsRefused() {
        Perfil perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        String session = CashierDesk.openCashier(ctx, perfil, "10,00").getSessaoId();

        // Filled and submitted like the first open, but not waited on to finish, since a refused
        // open keeps the screen up.
        AbrirCaixaActivity again = CashierDesk.openCashierScreen(ctx, perfil, "20,00");
        // The refusal arrives asynchronously; the wait is for a dialog that is showing, not just
        // one that was created.
        AppStarter.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // getMessage returns a CharSequence; String.valueOf turns it into a String for the checks
        // and the failure message.
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(message, message.contains("Já existe um caixa aberto"));
        assertFalse(again.isFinishing());
        assertEquals(session, RestaurantApi.getInstance().getCashierStatus(perfil.getConexaoId(), 4).getSessaoId());
    }
}
