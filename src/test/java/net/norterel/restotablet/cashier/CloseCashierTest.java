/*
 * Checks closing the cashier: opened with 100,00, then closed counting 90,00. The close screen
 * must show the session id, the server must report the cashier not opened, and the stored status
 * must be cleared. The slip must show, per method and in total, the opened, counted and difference
 * columns. A reprint of the closing must then append a slip that matches the same pattern.
 */
package net.norterel.restotablet.cashier;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.RestaurantApi;
import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.PrinterOutput;
import net.norterel.restotablet.fragment.FecharCaixaActivity;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.tasks.CashierPrintTask;

/** Closing the cashier (FecharCaixaActivity): the session ends and the closing slip, with the counted values, is printed. */
@RunWith(RobolectricTestRunner.class)
public class CloseCashierTest {

    @Rule public final BackOffice backOffice = new BackOffice();

    @Test
    public void closeEndsSessionAndPrintsCountedValues() {
        Context ctx = RuntimeEnvironment.getApplication();
        Perfil perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        CaixaStatus open = CashierDesk.openCashier(ctx, perfil, "100,00");

        FecharCaixaActivity screen = CashierDesk.closeCashier(ctx, perfil, open, "90,00");
        assertTrue(AppStarter.visibleTexts(screen).contains(open.getSessaoId()));

        assertTrue(RestaurantApi.getInstance().getCashierStatus(perfil.getConexaoId(), 4).isNotOpened());
        assertNull(AppSettings.getCashier(ctx));
        String slip = PrinterOutput.receiptPrinterText(ctx);
        // The third column is counted minus opened: 90,00 − 100,00 = -10,00. DINHEIRO is the only
        // amount, so the Total line repeats the same three numbers.
        String counted = "(?s).*FECHAMENTO DE CAIXA.*DINHEIRO +100,00 +90,00 +-10,00.*Total +100,00 +90,00 +-10,00.*";
        assertTrue(slip, slip.matches(counted));

        // The cashier menu's "Imprimir Fechamento" prints the last closing again.
        int before = slip.length();
        new CashierPrintTask(Robolectric.setupActivity(Activity.class), CashierPrintTask.Type.FECHAMENTO).execute();
        AppStarter.waitUntil(() -> PrinterOutput.receiptPrinterText(ctx).length() > before);
        assertTrue(PrinterOutput.receiptPrinterText(ctx).substring(before).matches(counted));
    }
}
