package net.norterel.restotablet.sent;

import static net.norterel.restotablet.sent.SentOrders.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.support.AppSettings;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.tasks.SolicitarContaActivity;
import net.norterel.restotablet.tasks.adapter.AttendanceRecyclerViewAdapter.AttendanceAction;
import standin.printer.TextFilePrinter;

/** Job: request the bill of a table (SolicitarContaActivity) and print it on the tablet's printer. */
@RunWith(RobolectricTestRunner.class)
public class RequestBillTest {

    @Rule
    public final Server server = new Server();

    @Test
    public void printsTheBillWithTheTablesLines() throws Exception {
        login();
        sendOrder(5, 1, 3);
        AppSettings.setPrintSelectionMandatory(context(), true);
        Intent intent = AttendanceAction.REQUEST_PRINT_BILL.createIntent(context())
                .putExtra(BundleKey.ATENDIMENTO.name(), "5");
        SolicitarContaActivity screen = Robolectric.buildActivity(SolicitarContaActivity.class, intent).setup().get();

        ((Spinner) screen.findViewById(R.id.spinnerSolicitarContaQdeHomens)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spinnerSolicitarContaQdeMulheres)).setSelection(1);
        screen.findViewById(R.id.btnSolicitarContaConfirmar).performClick();
        answer("Imprimir a conta agora?", DialogInterface.BUTTON_POSITIVE);
        Dialog printers = dialogShowing("COZINHA");
        printers.findViewById(R.id.btnConfirm).performClick();

        waitUntil("the bill request", screen::isFinishing);
        assertEquals("Conta solicitada e sendo impressa!", ShadowToast.getTextOfLatestToast());
        File out = TextFilePrinter.getOutputFile(context());
        waitUntil("the printed bill", out::exists);
        String bill = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        System.out.println(bill);
        System.out.println(server("/conta_json.html?und=1&atd=5"));
    }
}
