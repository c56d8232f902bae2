package net.norterel.restotablet.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.norterel.restotablet.PrinterOutput;
import net.norterel.restotablet.R;
import net.norterel.restotablet.integration.test.ui.TestPrintActivity;
import standin.printer.TextFilePrinter;

/**
 * Job 10: the test print screen prints its built-in documents through ReceiptPrinter, PrinterBuilder and
 * PrintQueue onto the device printer (stand-in writing a text file).
 */
@RunWith(RobolectricTestRunner.class)
public class PrintDocumentsTest {

    private String printFrom(int button) throws Exception {
        TestPrintActivity screen = PrintScreen.open();
        PrintScreen.print(screen, button);
        return PrinterOutput.awaitJobs(TextFilePrinter.getOutputFile(screen), 1);
    }

    @Test
    public void serviceBill() throws Exception {
        String bill = printFrom(R.id.btnTestPrintConferencia);
        assertTrue(bill.contains("\n36 ABSOLUT (DOSE)      1  14,00     14,00\n"));
        assertTrue(bill.contains("Quantidade de itens: 11"));
        assertTrue(bill.contains("Total.................            = 557,00"));
    }

    @Test
    public void productionTickets() throws Exception {
        String tickets = printFrom(R.id.btnTestPrintProducao);
        // the order's items for the sector on one ticket, each item marked "separate" on its own
        assertEquals(7, tickets.split("ST: CHURRASQUEIRA", -1).length - 1);
        assertEquals(6, tickets.split("005 - COCA COLA                       1 UN", -1).length - 1);
        assertTrue(tickets.contains("004 - SUCO DE LARANJA 1 LI            2 UN"));
    }

    @Test
    public void fiscalReceipt() throws Exception {
        String receipt = printFrom(R.id.btnTestPrintCupomFiscal);
        assertTrue(receipt.contains("             EMPRESA EXEMPLO\n"));
        assertTrue(receipt.contains("Protocolo de Autorizacao: 323250000027990"));
        assertTrue(receipt.contains("[QR:http://nfceh.sefaz.ce.gov.br/pages/Sho"));
    }
}
