/*
 * Drives a Bluetooth receipt printer through static com.galnotra.Print calls: initializePrinter
 * opens the port and finishPrinter closes it, so print calls only take effect between the two.
 * Every text method ends in printText; printJoined first joins varargs with single spaces, and
 * printAligned first spreads columns across a 42-character line. Outcomes reach the single
 * PrintJobListener set by addListener: exceptions and -1 results become onFailure wrapped in
 * PrintException, while QR codes, barcodes, feeds and a successful close each call onSuccess, so
 * one job can produce several onSuccess calls.
 */
package net.norterel.restotablet.integration.print;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galnotra.Print;

import net.norterel.restotablet.integration.exception.PrintException;

import net.norterel.restotablet.integration.print.PrintJobListener;

/**
 * Bluetooth printer driven through static calls on com.galnotra.Print. connection only marks a successful
 * connect: every print call is skipped while it is null. Failures go to the listener, if one is
 * set.
 */
public class PrinterElginRM22 implements Printer {

    private Print connection;

    /**
     * May be null; initializePrinter then shows a toast and stays disconnected.
     */
    private PrinterBluetoothConfig config;

    private Context context;
    /**
     * Captured once in the constructor; initializePrinter checks its enabled state on every call.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Only one listener is held; addListener replaces any earlier one.
     */
    private PrintJobListener listener;

    public PrinterElginRM22(Context context, PrinterBluetoothConfig config) {
        this.context = context;
        this.config = config;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void initializePrinter() {
        // Bluetooth off returns with no toast and no listener call, leaving connection as it was.
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }

        // Only a toast here; the listener hears nothing until finishPrinter finds no connection.
        if (config == null) {
            Toast.makeText(context, "Configure a impressora que deseja utilizar", Toast.LENGTH_LONG).show();
            return;
        }

        try {

            // Assigned before opening the port and reset to null on every failure path below, so
            // it is non-null only after PortOpen returned 0.
            connection = new Print();
            Print.Initialize();
            // Port string is "Bluetooth," plus the configured address; any result other than 0
            // counts as a failed connect.
            int result = Print.PortOpen(context, "Bluetooth," + config.getAddress());

            if (result != 0) {
                Exception e = new Exception("Não foi possível conectar com a impressora");
                notifyError(e);
                Toast.makeText(context, "Não foi possível conectar com a impressora", Toast.LENGTH_LONG).show();
                connection = null;
            }

        } catch (Exception e) {
            Log.e("SSResto", "Erro ao conectar na impressora", e);
            connection = null;
            notifyError(e);
        }
    }

    @Override
    public void finishPrinter() {
        // Never connected: the job is reported as failed, so the queue does not wait for it.
        // connection is not cleared here.
        if (connection == null) {
            notifyError(new Exception("Impressora não conectada"));
            return;
        }

        // A close failure is reported through onFailure and skips onSuccess below.
        try {
            Print.PortClose();
        } catch (Exception e) {
            notifyError(e);
            return;
        }

        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void printCenter(String texto) {
        // Center variants pass alignment 0x01, right variants 0x02 and left variants 0; the second
        // argument is what differs between plain, bold and big variants.
        printText(texto, 0x01, 1, 0);
    }

    @Override
    public void printCenterBold(String texto) {
        printText(texto, 0x01, 3, 0);
    }

    @Override
    public void printCenterBigBold(String texto) {
        printText(texto, 0x01, 2, 0);
    }

    @Override
    public void printCenterBig(String texto) {
        printText(texto, 0x01, 0, 0);
    }

    @Override
    public void printBigCenter(String... text) {
        printJoined(0x01, 0, 0, text);
    }

    @Override
    public void printCenter(String... text) {
        printJoined(0x01, 1, 0, text);
    }

    @Override
    public void printLeft(String text) {
        printText(text, 0, 1, 0);
    }

    @Override
    public void printLeft(String... text) {
        printJoined(0, 1, 0, text);
    }

    @Override
    public void printBigLeft(String... text) {
        printJoined(0, 0, 0, text);
    }

    @Override
    public void printBigRight(String... text) {
        printJoined(0x02, 0, 0, text);
    }

    @Override
    public void printRightBold(String text) {
        printText(text, 0x02, 3, 0);
    }

    @Override
    public void printLeftBold(String text) {
        printText(text, 0, 3, 0);
    }

    @Override
    public void printLeftBig(String text) {
        printText(text, 0, 0, 0);
    }

    @Override
    public void printRightBig(String text) {
        printText(text, 0x02, 0, 0);
    }

    @Override
    public void printRight(String... text) {
        printJoined(0x02, 1, 0, text);
    }

    @Override
    public void printRight(String text) {
        printText(text, 0x02, 1, 0);
    }

    @Override
    public void printFilledLine() {
        // Always 32 dashes, independent of the 42-character width used for columns.
        printLeftBig("--------------------------------");
    }

    @Override
    public void printQrCode(String text) {
        // Without a connection the call is skipped and the listener hears nothing.
        if (connection == null) {
            return;
        }

        try {
            int result = Print.PrintQRCode(text, 4, 48, 1);
            notifyResult(result);
        } catch (Exception e) {
            notifyError(e);
        }
    }

    @Override
    public void printBarCode(String text) {
        if (connection == null) {
            return;
        }

        try {
            int result = Print.PrintBarCode(73, text, 1, 70, 0, 1);
            notifyResult(result);
        } catch (Exception e) {
            notifyError(e);
        }
    }

    @Override
    public void printStep(int steps) {
        if (connection == null) {
            return;
        }

        try {
            // Feed amount is steps times 30, e.g. 2 steps pass 60.
            int result = Print.PrintAndFeed(steps * 30);
            notifyResult(result);
        } catch (Exception e) {
            notifyError(e);
        }
    }

    @Override
    public void printTwoColumns(String leftText, int leftTextPercentualWidth, String rightText, int rightTextPercentualWidth) {
        // Both column pairs go through buildLine at width 42 and print with alignment 0x00.
        printAligned(0x00, 1, 0, 42, leftText, rightText);
    }

    @Override
    public void printTwoColumns(String leftText, String rightText) {
        printAligned(0x00, 1, 0, 42, leftText, rightText);
    }

    @Override
    public void printTwoColumnsBold(String leftText, int leftTextPercentualWidth, String rightText, int rightTextPercentualWidth) {
        printAligned(0x00, 3, 0, 42, leftText, rightText);
    }

    @Override
    public void printTwoColumnsBold(String leftText, String rightText) {
        printAligned(0x00, 3, 0, 42, leftText, rightText);
    }

    @Override
    public void printMultiColumn(String leftText, String centerText, String rightText) {
        printAligned(0x00, 1, 0, 42, leftText, centerText, rightText);
    }

    @Override
    public void printMultiColumn(String leftText, int leftTextPercentualWidth, String centerText, int centerTextPercentualWidth, String rightText, int rightTextPercentualWidth) {
        printAligned(0x00, 1, 0, 42, leftText, centerText, rightText);
    }

    /**
     * The return value of PrintText is not read, so plain text never calls onSuccess; only an
     * exception reaches the listener.
     */
    private void printText(String text, int alignment, int printWidth, int orientation) {
        if (connection == null) {
            return;
        }

        try {
            Print.PrintText(text, alignment, printWidth, orientation);
        } catch (Exception e) {
            notifyError(e);
        }
    }

    /**
     * Joins with one space between parts and none at the end, e.g. ("Mesa", "12") prints "Mesa
     * 12"; an empty array prints an empty string.
     */
    private void printJoined(int alignment, int printWidth, int orientation, String... text) {

        if (connection == null) {
            return;
        }

        StringBuilder join = new StringBuilder();
        int i = 0;
        for (String part : text) {
            join.append(part);
            i++;

            if (i == text.length) {
                break;
            }

            join.append(" ");

        }

        printText(join.toString(), alignment, printWidth, orientation);
    }

    private void printAligned(int alignment, int printWidth, int orientation, int lineWidth, String... text) {
        String alignedText = buildLine(lineWidth, text);
        printText(alignedText, alignment, printWidth, orientation);
    }

    // Spreads the columns over the line width, padding between them with blanks (at least one)
    private String buildLine(int lineWidth, String... text) {
        // Two columns "Total" and "10,00" total 10 characters, leaving 32 blanks for a
        // 42-character line; three columns "Qtd", "Item", "R$" total 9, leaving 33 / 2 = 16 blanks
        // per gap and a 41-character line.
        int columnsWidth = 0;

        for (String col : text) {
            // Each tab counts as two characters, matching the replacement applied to the finished
            // line.
            col = col.replaceAll("\t", "  ");
            columnsWidth += col.length();
        }

        int space = lineWidth - columnsWidth;

        // With three or more columns the spare space is halved by integer division, giving the
        // same gap between each pair.
        if (text.length > 2) {
            space = space / 2;
        }

        // Columns that fill or overflow the width still get one blank between them, e.g. 50
        // characters of columns give -8, which becomes 1.
        if (space <= 0) {
            space = 1;
        }

        // A new char array is filled with '\0', so replacing that with a blank yields exactly
        // space blanks.
        String blankSpaces = new String(new char[space]).replace("\0", " ");

        int i = 0;
        StringBuilder builder = new StringBuilder();

        for (String column : text) {
            builder.append(column);
            i++;

            if (i == text.length) {
                break;
            }

            builder.append(blankSpaces);
        }

        String completeLine = builder.toString();

        // Tabs become two blanks so the printed width matches the width counted above.
        completeLine = completeLine.replaceAll("\t", "  ");

        return completeLine;
    }

    /**
     * Without a listener the error is dropped; it is not rethrown.
     */
    private void notifyError(Exception e) {
        if (listener == null) {
            return;
        }

        listener.onFailure(new PrintException(e));
    }

    /**
     * Only -1 counts as failure; every other value, including other non-zero codes, calls
     * onSuccess.
     */
    private void notifyResult(int result) {
        if (listener == null) {
            return;
        }

        if (result != -1) {
            listener.onSuccess();
        } else {
            listener.onFailure(new PrintException("Falhou ao imprimir."));
        }

    }

    @Override
    public void addListener(PrintJobListener listener) {
        this.listener = listener;
    }

    @Override
    public void bind(PrinterAction action) {
        // Runs the action at once on the calling thread, whether or not a connection is open.
        action.execute();
    }
}
