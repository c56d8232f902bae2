/*
 * Tests the bill-request screen against the BackOffice rule's server. The first test sends
 * products 1 and 3 to table 5 and requests the bill for 2 men and 1 woman through
 * SentOrders.requestBill. It then checks the printed text file and the server's bill JSON. The
 * second test only presses "Ver a posição" and inspects the intent that the screen started.
 */
package net.norterel.restotablet.sent;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.PrinterOutput;
import static net.norterel.restotablet.sent.SentOrders.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.reports.RptPosicaoDaMesaActivity;
import net.norterel.restotablet.tasks.SolicitarContaActivity;
import standin.printer.TextFilePrinter;

/** Job: request the bill of a table (SolicitarContaActivity) and print it on the tablet's printer. */
@RunWith(RobolectricTestRunner.class)
public class RequestBillTest {

    @Rule
    public final BackOffice server = new BackOffice();

    /** The printed bill lists the table's lines, and its total is theirs plus the service fee. */
    @Test
    public void printsTheBillWithTheTablesLines() throws Exception {
        DeviceLogin.loginWithProfile(1, "admin", "1234", DeviceProfile.WAITER);
        sendOrder(5, 1, 3);
        // The 2 men plus 1 woman chosen here produce the "Total pessoas: 3" line asserted below.
        requestBill("5", 2, 1);

        assertEquals("Conta solicitada e sendo impressa!", ShadowToast.getTextOfLatestToast());
        File out = TextFilePrinter.getOutputFile(context());
        // The printer writes to a file, and the test waits until that file exists before reading
        // it.
        AppStarter.waitUntil("the printed bill", out::exists);
        String bill = PrinterOutput.text(out);
        assertTrue(bill, bill.contains("Atendimento: 5"));
        // (?s) lets .* span lines, and " +" allows any padding between quantity, unit price and
        // line total.
        assertTrue(bill, bill.matches("(?s).*1 COCA COLA LATA +1 +6,00 +6,00\\n.*"));
        assertTrue(bill, bill.matches("(?s).*3 AGUA MINERAL +1 +4,00 +4,00\\n.*"));
        // Worked numbers: 6,00 plus 4,00 gives the 10,00 subtotal, and adding the 1,00 GORJETA
        // gives the 11,00 total.
        assertTrue(bill, bill.matches("(?s).*Subtotal: 10,00\\n +GORJETA: 1,00\\nTotal\\.+ += 11,00\\n.*"));
        assertTrue(bill, bill.contains("Total pessoas: 3\n"));
        // The server's JSON for the table must record the bill as printed, not just the local
        // printout.
        String table = BackOffice.httpGet("/conta_json.html?und=1&atd=5");
        assertTrue(table, table.contains("\"Mensagem\":\"Conta impressa\""));
    }

    /** "Ver a posição" opens the table's position screen for the typed table. */
    @Test
    public void seeThePositionOpensTheTableScreen() {
        DeviceLogin.loginWithProfile(1, "admin", "1234", DeviceProfile.WAITER);
        Intent intent = new Intent(context(), SolicitarContaActivity.class).putExtra(BundleKey.ATENDIMENTO.name(), "5");
        SolicitarContaActivity screen = Robolectric.buildActivity(SolicitarContaActivity.class, intent).setup().get();

        // No bill is sent here; the click only starts another activity, which Robolectric records
        // instead of launching.
        screen.findViewById(R.id.btnSolicitarContaVerAPosicao).performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(RptPosicaoDaMesaActivity.class.getName(), started.getComponent().getClassName());
        // The same table string must be passed on to the position screen.
        assertEquals("5", started.getStringExtra(BundleKey.ATENDIMENTO.name()));
    }
}
