/*
 * Walks from the settings screen to the paired devices list, picks the first listed device and
 * confirms, then checks that the device's address is saved as the printer. Two receipts are then
 * printed from the test print screen. The HPRT helper's output file must begin with a Bluetooth
 * header that names that address and must contain text from both documents. bondedPrinter is
 * called first so the list has its one bonded device, RM22, to show.
 */
package net.norterel.restotablet.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import HPRTAndroidSDK.HPRTPrinterHelper;
import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.ConfiguracoesActivity;
import net.norterel.restotablet.PrinterOutput;
import net.norterel.restotablet.R;
import net.norterel.restotablet.integration.test.ui.TestPrintActivity;
import net.norterel.restotablet.tasks.PairedDevicesActivity;

/**
 * Job 10: Settings -> paired devices lists the bonded Bluetooth devices; the one chosen is saved and
 * receipts then go to it, one job after another (HPRT SDK stand-in writing a text file).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterChoiceTest {

    @Test
    public void chosenPairedPrinterPrintsTheReceipts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrintScreen.bondedPrinter();

        ConfiguracoesActivity settings = Robolectric.buildActivity(ConfiguracoesActivity.class,
                new Intent(app, ConfiguracoesActivity.class)).setup().get();
        PrintScreen.click(settings, R.id.btnShowPairedDevices);
        PairedDevicesActivity devices = AppStarter.next(settings, PairedDevicesActivity.class);
        // Idles the main looper so the list has laid out its rows before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Writes the screen's texts to the test output for inspection; nothing is asserted on
        // them.
        System.out.println("== Screen: PairedDevicesActivity\n" + AppStarter.visibleTexts(devices));
        RecyclerView list = devices.findViewById(R.id.deviceList);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation's positive button saves the chosen device and closes the device list.
        PrintScreen.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(devices.isFinishing());
        assertEquals("00:11:22:33:44:55", AppSettings.getPrinterConfig(app).getAddress());

        TestPrintActivity screen = PrintScreen.open();
        PrintScreen.print(screen, R.id.btnTestPrintConferencia);
        PrintScreen.print(screen, R.id.btnTestPrintCupomFiscal);
        // Waits for two jobs in the file; "36 ABSOLUT (DOSE)" comes from the service bill and
        // "EMPRESA EXEMPLO" from the fiscal receipt, so each job is checked by one line.
        String paper = PrinterOutput.awaitJobs(HPRTPrinterHelper.getOutputFile(app), 2);
        assertTrue(paper.startsWith("==== Bluetooth,00:11:22:33:44:55 "));
        assertTrue(paper.contains("36 ABSOLUT (DOSE)"));
        assertTrue(paper.contains("EMPRESA EXEMPLO"));
    }
}
