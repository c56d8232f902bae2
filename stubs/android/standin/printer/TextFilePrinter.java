// Stand-in for the device's receipt printer, which no registry serves: lays out each print call as text lines and appends each finished job to a text file.
package standin.printer;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.receipt.ReceiptSettings;
import net.norterel.restotablet.integration.exception.PrintException;
import net.norterel.restotablet.integration.print.PrintJobListener;
import net.norterel.restotablet.integration.print.Printer;

/**
 * Each call becomes one or more lines of the configured width (lengthLineMedium for the normal and
 * bold fonts, lengthLineBig for the big font); longer text wraps. finishPrinter appends the job to
 * {@link #getOutputFile(Context)} (the app's external files dir, or filesDir when there is none),
 * then reports success, or a failure when the file cannot be written.
 */
public class TextFilePrinter implements Printer {

    public static final String FILE_NAME = "printed-receipts.txt";

    private static final Object FILE_LOCK = new Object();

    private final Context context;
    private final int mediumWidth;
    private final int bigWidth;
    private final List<String> lines = new ArrayList<>();
    private PrintJobListener listener;

    public TextFilePrinter(Context context, ReceiptSettings settings) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mediumWidth = Math.max(1, settings.getLengthLineMedium());
        this.bigWidth = Math.max(1, settings.getLengthLineBig());
    }

    /** The file every finished job is appended to. */
    public static File getOutputFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, FILE_NAME);
    }

    @Override
    public void initializePrinter() {
    }

    @Override
    public void finishPrinter() {
        List<String> job;
        synchronized (lines) {
            job = new ArrayList<>(lines);
            lines.clear();
        }
        try {
            write(job);
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailure(new PrintException(e));
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void write(List<String> job) throws IOException {
        File file = getOutputFile(context);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Não foi possível criar " + dir);
        }
        String stamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
        synchronized (FILE_LOCK) {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                out.write("==== " + stamp + " ====\n");
                for (String line : job) {
                    out.write(line);
                    out.write('\n');
                }
                out.write("==== fim ====\n");
            }
        }
    }

    // -- layout -- //

    private void add(String line) {
        synchronized (lines) {
            lines.add(line);
        }
    }

    private static String join(String... text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(text[i]);
        }
        return sb.toString();
    }

    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** alignment: 0 left, 1 center, 2 right. */
    private void text(String text, int alignment, int width) {
        String value = String.valueOf(text).replace("\t", "  ");
        for (String part : value.split("\n", -1)) {
            do {
                String chunk = part.length() > width ? part.substring(0, width) : part;
                part = part.substring(chunk.length());
                int free = width - chunk.length();
                if (alignment == 1) {
                    add(spaces(free / 2) + chunk);
                } else if (alignment == 2) {
                    add(spaces(free) + chunk);
                } else {
                    add(chunk);
                }
            } while (!part.isEmpty());
        }
    }

    /** Columns spread over the line with at least one blank between them. */
    private void columns(String... text) {
        int used = 0;
        for (int i = 0; i < text.length; i++) {
            text[i] = String.valueOf(text[i]).replace("\t", "  ");
            used += text[i].length();
        }
        int gaps = Math.max(1, text.length - 1);
        int free = Math.max(gaps, mediumWidth - used);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length; i++) {
            sb.append(text[i]);
            if (i < text.length - 1) {
                int gap = free / gaps + (i < free % gaps ? 1 : 0);
                sb.append(spaces(gap));
            }
        }
        text(sb.toString(), 0, Math.max(mediumWidth, sb.length()));
    }

    /**
     * Columns sharing the line in proportion to their weights (callers pass e.g. 2, 1 or 3, 1, 1):
     * the first left-aligned, the others right-aligned.
     */
    private void columns(String[] text, int[] weights) {
        int total = 0;
        for (int weight : weights) {
            total += Math.max(0, weight);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length; i++) {
            String col = String.valueOf(text[i]).replace("\t", "  ");
            int size = total == 0 ? mediumWidth / text.length : Math.max(1, mediumWidth * Math.max(0, weights[i]) / total);
            if (col.length() >= size) {
                sb.append(i == 0 ? col : " " + col);
            } else if (i == 0) {
                sb.append(col).append(spaces(size - col.length()));
            } else {
                sb.append(spaces(size - col.length())).append(col);
            }
        }
        text(sb.toString(), 0, Math.max(mediumWidth, sb.length()));
    }

    // -- Printer -- //

    @Override
    public void printCenter(String... text) {
        text(join(text), 1, mediumWidth);
    }

    @Override
    public void printCenter(String text) {
        text(text, 1, mediumWidth);
    }

    @Override
    public void printCenterBold(String text) {
        // Bold is ignored here: the text is laid out exactly as printCenter lays it out, where a
        // receipt printer prints bold text in a heavier face; printLeftBold, printRightBold and
        // both printTwoColumnsBold forms likewise drop the bold.
        text(text, 1, mediumWidth);
    }

    @Override
    public void printCenterBig(String text) {
        // The big font only narrows the wrap width to bigWidth; the file holds plain characters,
        // so nothing is enlarged as it is on a printer's big font.
        text(text, 1, bigWidth);
    }

    @Override
    public void printCenterBigBold(String text) {
        text(text, 1, bigWidth);
    }

    @Override
    public void printBigCenter(String... text) {
        text(join(text), 1, bigWidth);
    }

    @Override
    public void printBigLeft(String... text) {
        text(join(text), 0, bigWidth);
    }

    @Override
    public void printLeft(String... text) {
        text(join(text), 0, mediumWidth);
    }

    @Override
    public void printBigRight(String... text) {
        text(join(text), 2, bigWidth);
    }

    @Override
    public void printLeftBig(String text) {
        text(text, 0, bigWidth);
    }

    @Override
    public void printLeft(String text) {
        text(text, 0, mediumWidth);
    }

    @Override
    public void printRightBig(String text) {
        text(text, 2, bigWidth);
    }

    @Override
    public void printRight(String text) {
        text(text, 2, mediumWidth);
    }

    @Override
    public void printRight(String... text) {
        text(join(text), 2, mediumWidth);
    }

    @Override
    public void printFilledLine() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mediumWidth; i++) {
            sb.append('-');
        }
        add(sb.toString());
    }

    @Override
    public void printLeftBold(String text) {
        text(text, 0, mediumWidth);
    }

    @Override
    public void printRightBold(String text) {
        text(text, 2, mediumWidth);
    }

    @Override
    public void printQrCode(String text) {
        // No QR symbol is drawn: the data is written as the centred text [QR:...], which wraps
        // like any other line once it is longer than mediumWidth, where a printer renders a
        // scannable square code.
        text("[QR:" + text + "]", 1, mediumWidth);
    }

    @Override
    public void printBarCode(String text) {
        // No bars are drawn either: the data is written as the centred text [BARCODE:...], where a
        // printer renders a scannable barcode.
        text("[BARCODE:" + text + "]", 1, mediumWidth);
    }

    @Override
    public void printStep(int numOfLines) {
        for (int i = 0; i < numOfLines; i++) {
            add("");
        }
    }

    @Override
    public void printTwoColumns(String leftText, int leftTextPercentage, String rightText, int rightTextPercentage) {
        columns(new String[]{leftText, rightText}, new int[]{leftTextPercentage, rightTextPercentage});
    }

    @Override
    public void printTwoColumns(String leftText, String rightText) {
        columns(leftText, rightText);
    }

    @Override
    public void printTwoColumnsBold(String leftText, String rightText) {
        columns(leftText, rightText);
    }

    @Override
    public void printTwoColumnsBold(String leftText, int leftTextPercentage, String rightText, int rightTextPercentage) {
        columns(new String[]{leftText, rightText}, new int[]{leftTextPercentage, rightTextPercentage});
    }

    @Override
    public void printMultiColumn(String leftText, int leftTextPercentage, String centerText, int centerTextPercentage, String rightText, int rightTextPercentage) {
        columns(new String[]{leftText, centerText, rightText}, new int[]{leftTextPercentage, centerTextPercentage, rightTextPercentage});
    }

    @Override
    public void printMultiColumn(String leftText, String centerText, String rightText) {
        columns(leftText, centerText, rightText);
    }

    @Override
    public void addListener(PrintJobListener listener) {
        this.listener = listener;
    }

    @Override
    public void bind(PrinterAction action) {
        action.execute();
    }
}
