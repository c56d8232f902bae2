/*
 * Covers two failure paths for a saved Bluetooth printer whose output lands in the HPRT helper's
 * file. savePrinter runs before each test: it stores the bonded device as the printer and keeps
 * the output file for the assertions. One test makes Bluetooth unsupported, expects the retry
 * dialog and prints once Bluetooth is back. The other switches the adapter off for one job and
 * checks that only the next job reaches the paper.
 */
package net.norterel.restotablet.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import HPRTAndroidSDK.HPRTPrinterHelper;
import app.support.AppSettings;
import net.norterel.restotablet.PrinterOutput;
import net.norterel.restotablet.R;
import net.norterel.restotablet.integration.print.PrinterBluetoothConfig;
import net.norterel.restotablet.integration.test.ui.TestPrintActivity;

/** Job 10, error paths: a saved Bluetooth printer that cannot print. */
@RunWith(RobolectricTestRunner.class)
public class PrintFailureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Output file of the printer, set in savePrinter before each test.
     */
    private File paper;

    @Before
    public void savePrinter() {
        // bondedPrinter also enables the adapter and grants BLUETOOTH_CONNECT, so each test starts
        // from a working printer that its own steps then break.
        AppSettings.setPrinterConfig(app, PrinterBluetoothConfig.fromBluetoothDevice(PrintScreen.bondedPrinter()));
        paper = HPRTPrinterHelper.getOutputFile(app);
    }

    /** No Bluetooth on the device: the receipt cannot be laid out, and the user is offered a retry. */
    @Test
    public void failedPrintOffersRetryThatPrints() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        TestPrintActivity screen = PrintScreen.open();
        PrintScreen.print(screen, R.id.btnTestPrintConferencia);

        // After print() has confirmed the copies dialog, the latest dialog is the retry question.
        Dialog retry = ShadowDialog.getLatestDialog();
        TextView message = retry.findViewById(android.R.id.message);
        assertEquals("Erro ao tentar imprimir. Deseja tentar novamente?", message.getText().toString());

        // Bluetooth back, with the printer bonded; "Sim" prints the bill again.
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        // Called again so the adapter is enabled and has its bonded printer before "Sim" is
        // pressed.
        PrintScreen.bondedPrinter();
        PrintScreen.press(retry, DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrinterOutput.awaitJobs(paper, 1).contains("36 ABSOLUT (DOSE)"));
    }

    /** Bluetooth off: that job prints nothing, and the print queue goes on to the next job. */
    @Test
    public void jobForSwitchedOffPrinterDoesNotBlockTheNext() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        TestPrintActivity screen = PrintScreen.open();
        // The production tickets job is queued while the adapter is off.
        PrintScreen.print(screen, R.id.btnTestPrintProducao);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrintScreen.print(screen, R.id.btnTestPrintConferencia);
        // Only one job is awaited because the production job wrote nothing, so the first job in
        // the file is the bill.
        String printed = PrinterOutput.awaitJobs(paper, 1);
        assertTrue(printed.contains("36 ABSOLUT (DOSE)"));
        // split with limit -1 keeps trailing empty parts, so one end marker gives two parts and a
        // count of 1; the job sent while the adapter was off left no output.
        assertEquals(1, printed.split("==== fim ====", -1).length - 1);
    }
}
