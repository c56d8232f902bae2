/*
 * Checks two cashier reports after the cashier is opened with 100,00 and 50,00. The opening report
 * task and the cashier position task each run on a plain activity. Each print is taken as the text
 * the receipt printer gained since a length mark taken just before the task, and both must list
 * the same amounts in the same order.
 */
package net.norterel.restotablet.cashier;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.PrinterOutput;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.tasks.CashierPositionTask;
import net.norterel.restotablet.tasks.CashierPrintTask;

/** The cashier reports the home screen's cashier menu prints: opening report and cashier position. */
@RunWith(RobolectricTestRunner.class)
public class CashierReportsTest {

    @Rule public final BackOffice backOffice = new BackOffice();

    @Test
    public void openingReportAndPositionArePrinted() {
        Context ctx = RuntimeEnvironment.getApplication();
        Perfil perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        CashierDesk.openCashier(ctx, perfil, "100,00", "50,00");
        // A plain Activity is enough as the host the print tasks take.
        Activity home = Robolectric.setupActivity(Activity.class);
        // Printer output grows over the test and already holds the opening slip; this length marks
        // where the task's report starts.
        int before = PrinterOutput.receiptPrinterText(ctx).length();

        new CashierPrintTask(home, CashierPrintTask.Type.ABERTURA).execute();
        AppStarter.waitUntil(() -> PrinterOutput.receiptPrinterText(ctx).length() > before);
        String opening = PrinterOutput.receiptPrinterText(ctx).substring(before);
        // (?s) lets .* cross line breaks, and " +" accepts any run of spaces between a method name
        // and its amount.
        assertTrue(opening, opening.matches("(?s).*ABERTURA DE CAIXA.*DINHEIRO +100,00.*CARTAO DE CREDITO +50,00.*"));

        int mid = PrinterOutput.receiptPrinterText(ctx).length();
        new CashierPositionTask(home).execute();
        AppStarter.waitUntil(() -> PrinterOutput.receiptPrinterText(ctx).length() > mid);
        String position = PrinterOutput.receiptPrinterText(ctx).substring(mid);
        assertTrue(position, position.matches("(?s).*POSICAO DO CAIXA.*DINHEIRO +100,00.*CARTAO DE CREDITO +50,00.*"));
    }
}
