/*
 * Implements the Printer interface for a card terminal: each text, column, separator, barcode and
 * QR call sets font, alignment and size on the printer object and passes it content, and
 * printImage takes the Bitmap that object returns, hands it to FileEditor as a path ending in
 * impressao.jpg, and sends that path to the terminal. init must run before any content call, and
 * checkTerminal must succeed before printImage, because terminal is set only there. Text uses
 * sizes 60 or 120, which also fix the line width. The print outcome reaches the listener through
 * notifyResult.
 */
package net.norterel.restotablet.integration.print;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.widget.Toast;

import b.a.a.a.a.a.d_2;
import b.a.a.a.a.a.l_2;
import b.a.a.a.a.a.m_2;
import b.a.a.a.a.a.n;

import e.e.c.v;
import e.g.a.b_2;

import net.norterel.restotablet.integration.pagseguro.PagSeguroGateway;
import net.norterel.restotablet.utils.CodeImages;

public class PrinterPagSeguro implements Printer {

    private final Context context;
    private PrintListener listener;
    private d_2 terminal;
    private e.d.a.a.e_2 printer;

    public PrinterPagSeguro(Context context) {
        this.context = context;
    }

    /**
     * A code of 0 counts as success; any other code shows the message as a toast and reports a
     * PrintError. With no listener the result is dropped, toast included.
     */
    private void notifyResult(int code, String message) {
        if (listener == null) return;

        if (code == 0) listener.onSuccess();
        else {
            showToast(message);
            listener.onError(new PrintError(message));
        }
    }

    private void printText(String text, int textSize, Paint.Align align, boolean bold) {
        if (printer == null) return;
        // Fonts are resolved by asset path against the context, so both RobotoMono files must be
        // in the app's assets.
        String font = bold ? "fonts/RobotoMono-Bold.ttf" : "fonts/RobotoMono-Regular.ttf";
        printer.k(context, font);
        printer.h(align);
        printer.j(textSize);

        printWrapped(textSize, text);
    }

    /**
     * Joins the parts with single spaces and no trailing space, so ("Mesa", "12") prints as "Mesa
     * 12". An empty array prints an empty string.
     */
    private void printWideLines(final int textSize, final Paint.Align align, final boolean bold, final String... lines) {
        if (printer == null) return;

        StringBuilder stringBuilder = new StringBuilder();
        String[] items = lines;
        int count = lines.length;

        for (int index = 0; index < count; ++index) {
            String line = items[index];
            stringBuilder.append(line);
            if (index == count - 1) break;
            stringBuilder.append(" ");
        }

        printText(stringBuilder.toString(), textSize, align, bold);
    }

    /**
     * Centers the bitmap regardless of the caller's alignment. Unlike the text paths, it has no
     * null check, so callers guard printer themselves.
     */
    private void printBitmap(Bitmap image) {
        printer.h(Paint.Align.CENTER);
        printer.a(image);
    }

    private void printColumns(Paint.Align align, int textSize, boolean bold, int maxLength, String... columns) {
        printText(padColumns(maxLength, columns), textSize, align, bold);
    }

    // Text longer than one line is split once, at the line width
    private void printWrapped(int textSize, String text) {
        // Worked case: a 40-character line at size 60 gives 32 chars per line, so it is passed on
        // as a 32-character part followed by an 8-character part.
        int charsPerLine = getCharsPerLine(textSize);
        boolean exceeds = exceedsWidth(text, charsPerLine);

        if (exceeds) {
            String maxCPLString = text.substring(0, charsPerLine);
            String maxCPLPlus1String = text.substring(charsPerLine, text.length());
            printer.c(maxCPLString);
            printer.c(maxCPLPlus1String);
        } else {
            printer.c(text);
        }
    }

    private void showToast(String message) {
        // Toasts are only shown when the context is an Activity; they are posted with
        // runOnUiThread so callers off the main thread can use this.
        if (!(context instanceof Activity)) return;

        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    private int getCharsPerLine(int textSize) {
        // Size 120 allows 35 characters per line and every other size 32, which matches the
        // 32-dash separator and the 32-column width used for columns.
        return 120 == textSize ? 35 : 32;
    }

    /**
     * Tabs count as two spaces in both the width sum and the output. With two columns the gap
     * fills the line: "Total" and "10,00" give 32 − 10 = 22 spaces, 32 chars in all. With three,
     * the gap is halved and used twice: "A", "B", "C" give (32 − 3) / 2 = 14, so 31 chars.
     * Overlong text still gets one space. Only the first three columns are used.
     */
    private String padColumns(int maxColumnLength, String... columns) {
        int columnsSize = columns.length;
        int filledSize = 0;

        for (String column : columns)
            filledSize += column.replaceAll("\t", "  ").length();

        int spaceSize = maxColumnLength - filledSize;
        if (columnsSize > 2) spaceSize /= 2;
        spaceSize = (spaceSize <= 0) ? 1 : spaceSize;

        String spaces = new String(new char[spaceSize]).replace("\0", " ");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(columns[0]).append(spaces).append(columns[1]);
        if (columnsSize > 2) stringBuilder.append(spaces).append(columns[2]);

        return stringBuilder.toString().replaceAll("\t", "  ");
    }

    private boolean exceedsWidth(String text, int charsPerLine) {
        return text.length() > charsPerLine;
    }

    public void printBoldLeft(String text) {
        this.printText(text, 60, Paint.Align.LEFT, true);
    }

    @Override
    public void init() {
        // Must be called before any print method; until then the guarded methods return without
        // printing.
        printer = new e.d.a.a.e_2(1200);
        printer.i(30, 25);
    }

    @Override
    public void printThreeColumns(String text, int size, String text2, int size2, String text3, int size3) {
        // The size arguments are not used here; layout always comes from the fixed 32-character
        // width at size 60.
        printColumns(Paint.Align.LEFT, 60, false, 32, text, text2, text3);
    }

    @Override
    public void printRightAligned(String text) {
        this.printText(text, 60, Paint.Align.RIGHT, false);
    }

    @Override
    public void feedLines(int number) {
        if (printer == null) return;

        for (int i = 0; i < number; i++) printer.b();
    }

    @Override
    public void printWideLeft(String... text) {
        this.printWideLines(120, Paint.Align.LEFT, false, text);
    }

    @Override
    public void printSeparator() {
        // 32 dashes fill exactly one line at size 60, so the separator never wraps.
        this.printBoldLeft("--------------------------------");
    }

    @Override
    public void printTwoColumns(String text, int size, String text2, int size2) {
        printColumns(Paint.Align.LEFT, 60, false, 32, text, text2);
    }

    @Override
    public void printPair(String text, String text2) {
        this.printBoldColumns(text, 1, text2, 1);
    }

    @Override
    public void printCenteredLarge(String text) {
        this.printText(text, 120, Paint.Align.CENTER, false);
    }

    @Override
    public void printBarcode(String code) {
        if (printer == null) return;

        try {
            // The barcode bitmap is generated at a fixed pixel size and printed centered.
            int width = 1155;
            int height = 300;
            Bitmap barcode = CodeImages.createBarcode(code, width, height);
            printBitmap(barcode);
        } catch (v e) {
            showToast("Erro ao gerar código de barras durante a impressão.");
        }
    }

    @Override
    public void printCenteredBold(String text) {
        this.printText(text, 60, Paint.Align.CENTER, true);
    }

    @Override
    public void printCenteredBoldLarge(String text) {
        this.printText(text, 120, Paint.Align.CENTER, true);
    }

    @Override
    public void printCentered(String text) {
        this.printText(text, 60, Paint.Align.CENTER, false);
    }

    @Override
    public void printBoldColumns(String text, int size, String text2, int size2) {
        printColumns(Paint.Align.LEFT, 60, true, 32, text, text2);
    }

    @Override
    public void printImage() {
        // Needs both init, for printer, and a successful checkTerminal, for terminal; otherwise
        // this dereferences null.
        Bitmap bitmap = printer.e();
        final b_2 FileEditor = new b_2(context);
        final String dir = FileEditor.g() + "/" + "AcmeCorp" + "/prints/pagseguro/";
        // The directory is removed again after every outcome, so each print starts from a fresh
        // folder.
        FileEditor.b(dir, true);

        final String filepath = dir + "impressao.jpg";
        FileEditor.c(filepath, bitmap);

        final m_2 printIntent = new m_2(filepath, 4, 120);

        // Both listener callbacks report the terminal's code and message and then delete the print
        // folder.
        terminal.f(new n() {
            @Override
            public void a(l_2 intent) {
                notifyResult(intent.b(), intent.a());
                FileEditor.e(dir);
            }

            @Override
            public void b(l_2 intent) {
                notifyResult(intent.b(), intent.a());
                FileEditor.e(dir);
            }
        });

        // The terminal call runs on its own thread to keep it off the caller's thread. A non-zero
        // result also deletes the folder here.
        new Thread(() -> {
            l_2 result = terminal.d(printIntent);
            if (result.b() != 0)
                FileEditor.e(dir);
        }).start();
    }

    @Override
    public void checkTerminal(Callback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            private PagSeguroGateway gateway;

            @SuppressWarnings("deprecation")
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread. activate() is only tried when the terminal is not
                // already activated, because of the short-circuit.
                gateway = PagSeguroGateway.getInstance(context);

                if (gateway.isActivated() || gateway.activate()) {
                    return true;
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean active) {
                super.onPostExecute(active);

                if (active) {
                    // Runs on the main thread after the check, so terminal is assigned before
                    // onReady lets callers print.
                    terminal = gateway.getTerminal();
                    callback.onReady();
                } else {
                    callback.onError(new PrintError("Terminal não está ativo."));
                }
            }

        }.execute();
    }

    @Override
    public void printThreeLines(String text, String text2, String text3) {
        this.printThreeColumns(text, 1, text2, 1, text3, 1);
    }

    @Override
    public void printQrCode(String text) {
        if (printer == null) return;

        try {
            int width = 1155;
            int height = 900;
            Bitmap qrCode = CodeImages.createQrCode(text, width, height);
            printBitmap(qrCode);
        } catch (v e) {
            showToast("Erro ao gerar QrCode durante a impressão.");
        }
    }

    @Override
    public void printTwoLines(String text, String text2) {
        this.printTwoColumns(text, 1, text2, 1);
    }

    @Override
    public void printLeft(String text) {
        this.printText(text, 60, Paint.Align.LEFT, false);
    }
}
