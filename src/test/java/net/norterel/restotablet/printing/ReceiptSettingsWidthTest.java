/*
 * Saves a medium line length of 30 in the receipt settings, prints the sample and checks that its
 * rule and digit line are 30 characters wide. It then reopens the settings, resets the field to 42
 * and prints again. Both jobs go to the same output file, so printSample waits for the jobs
 * printed so far and cuts out the one asked for. printScreen and paper are set at the start of the
 * test and shared with the helpers.
 */
package net.norterel.restotablet.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.ConfiguracoesActivity;
import net.norterel.restotablet.PrinterOutput;
import net.norterel.restotablet.R;
import net.norterel.restotablet.integration.test.ui.ReceiptConfigActivity;
import net.norterel.restotablet.integration.test.ui.TestPrintActivity;
import standin.printer.TextFilePrinter;

/**
 * Job 10: Settings -> receipt settings; a saved line length is the width of the next receipt, and
 * reset brings the default width back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptSettingsWidthTest {

    /**
     * Dash rules framed by newlines: 42 dashes at the default width and 30 after the saved length,
     * so a contains check also fixes the whole line's width.
     */
    private static final String RULE_42 = "\n------------------------------------------\n";
    private static final String RULE_30 = "\n------------------------------\n";

    private TestPrintActivity printScreen;
    private File paper;

    @Test
    public void savedLineLengthChangesPrintedWidth() throws Exception {
        printScreen = PrintScreen.open();
        paper = TextFilePrinter.getOutputFile(printScreen);

        ReceiptConfigActivity config = openReceiptSettings();
        EditText medium = config.findViewById(R.id.editLengthLineMedium);
        assertEquals("42", medium.getText().toString());
        medium.setText("30");
        PrintScreen.click(config, R.id.btnSave);
        assertTrue(config.isFinishing());
        String narrow = printSample(1);
        assertTrue(narrow.contains(RULE_30));
        // A 30-digit line on its own shows that the sample fills the new width exactly.
        assertTrue(narrow.contains("\n123456789012345678901234567890\n"));
        assertTrue(!narrow.contains(RULE_42));

        config = openReceiptSettings();
        medium = config.findViewById(R.id.editLengthLineMedium);
        // The reopened screen reads back 30, so the value was stored and not only kept in the
        // field.
        assertEquals("30", medium.getText().toString());
        PrintScreen.click(config, R.id.btnReset);
        // Reset alone, without Save, is enough for the next print to use 42 again; that print is
        // the second job in the file.
        assertEquals("42", medium.getText().toString());
        assertTrue(printSample(2).contains(RULE_42));
    }

    private ReceiptConfigActivity openReceiptSettings() {
        // Settings is built over printScreen's context, and its button's started intent yields the
        // receipt settings screen.
        ConfiguracoesActivity settings = Robolectric.buildActivity(ConfiguracoesActivity.class,
                new Intent(printScreen, ConfiguracoesActivity.class)).setup().get();
        PrintScreen.click(settings, R.id.btnOpenReceiptConfig);
        return AppStarter.next(settings, ReceiptConfigActivity.class);
    }

    /** Prints the settings sample as job {@code job} and returns that job's text. */
    private String printSample(int job) throws Exception {
        PrintScreen.print(printScreen, R.id.btnTestPrintSample);
        String all = PrinterOutput.awaitJobs(paper, job);
        // split without a limit drops trailing empty parts; after two jobs the parts are job 1 at
        // index 0 and job 2 at index 1, hence job - 1.
        String[] jobs = all.split("==== fim ====");
        return jobs[job - 1];
    }
}
