// Stand-in for the HPRT printer SDK (HPRTAndroidSDK.HPRTPrinterHelper), which no registry serves: a text printer that appends what it is sent to a file.
package HPRTAndroidSDK;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Only the members com.galnotra.Print calls. Each line printed while a port is open is appended at
 * once to {@link #getOutputFile(Context)} (external files dir, or filesDir when there is none), as
 * paper comes out of a printer; opening and closing the port write a header and a footer line.
 * Calls return 0 on success and -1 when no port is open or the file cannot be written.
 */
public class HPRTPrinterHelper {

    public static final String FILE_NAME = "bluetooth-printer.txt";

    /** Characters per line at the normal font (PrinterElginRM22 lays out 42-character lines). */
    private static final int LINE_WIDTH = 42;
    private static final int NV_CAPACITY = 8;

    public static String LanguageEncode = "gb2312";

    private static Context context;
    private static String model;
    private static String port;
    private static int justification;
    private static int leftMargin;
    private static boolean pageMode;
    private static final StringBuilder pending = new StringBuilder();
    private static final Set<String> nvImages = new LinkedHashSet<>();

    public HPRTPrinterHelper(Context context, String model) {
        HPRTPrinterHelper.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        HPRTPrinterHelper.model = model;
    }

    public static File getOutputFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, FILE_NAME);
    }

    // -- port -- //

    /** portSetting is "Bluetooth,&lt;MAC&gt;", "USB,&lt;name&gt;" or "WiFi,&lt;host&gt;,&lt;port&gt;". */
    public static synchronized int PortOpen(String portSetting) {
        if (context == null || portSetting == null) {
            return -1;
        }
        int comma = portSetting.indexOf(',');
        if (comma < 0 || comma == portSetting.length() - 1) {
            return -1;
        }
        String kind = portSetting.substring(0, comma);
        String target = portSetting.substring(comma + 1);
        if (kind.equalsIgnoreCase("Bluetooth")) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(target)) {
                return -1;
            }
        } else if (!kind.equalsIgnoreCase("USB") && !kind.equalsIgnoreCase("WiFi")) {
            return -1;
        }
        // Unlike the HPRT SDK, which connects to the printer, this stub opens no connection; USB
        // and WiFi targets are not checked at all, Bluetooth only needs an enabled adapter and a
        // valid address, and success just means the header line was appended to the file.
        return open(portSetting);
    }

    public static synchronized int PortOpen(UsbDevice usbDevice) {
        if (context == null || usbDevice == null) {
            return -1;
        }
        return open("USB," + usbDevice.getDeviceName());
    }

    public static synchronized boolean PortClose() {
        if (port == null) {
            return false;
        }
        endPending();
        boolean written = write("==== fim ====");
        port = null;
        return written;
    }

    public static synchronized boolean IsOpened() {
        return port != null;
    }

    // -- text and feed -- //

    public static synchronized int PrintText(String text, int alignment, int attribute, int textSize) {
        if (port == null) {
            return -1;
        }
        int saved = justification;
        justification = alignment;
        boolean written = addText(text) && endLine();
        justification = saved;
        return written ? 0 : -1;
    }

    /** Text without a line end stays pending until a feed or another line. */
    public static synchronized int PrintText(String text) {
        if (port == null) {
            return -1;
        }
        return addText(text) ? 0 : -1;
    }

    public static synchronized int WriteData(byte[] data) {
        if (port == null) {
            return -1;
        }
        return addText(new String(data, charset())) ? data.length : -1;
    }

    public static synchronized byte[] ReadData(int timeout) {
        // Always an empty array in this stub, whereas the SDK reads the printer's reply from the
        // open port.
        return new byte[0];
    }

    public static synchronized int PrintAndLineFeed() {
        return feedLines(1);
    }

    /** distance is in dots; 30 dots make one text line. */
    public static synchronized int PrintAndFeed(int distance) {
        // The SDK feeds the paper by the given dots; here the distance is rounded down to whole
        // blank lines, at least one, so 75 dots give 2 lines.
        return feedLines(Math.max(1, distance / 30));
    }

    public static synchronized int PrintAndFeedNLine(byte lines) {
        return feedLines(lines & 0xFF);
    }

    /** Paper already printed cannot be taken back in a text log: only pending text is printed. */
    public static synchronized int PrintAndReverseFeed(int distance) {
        // The SDK feeds the paper backward; this stub ignores the distance and only flushes
        // pending text.
        return feedLines(0);
    }

    public static synchronized int PrintAndReverseFeedNLine(int lines) {
        return feedLines(0);
    }

    public static synchronized int GotoNextLabel() {
        return feedLines(1);
    }

    // -- format -- //

    public static synchronized int SetDefaultTextLineSpace() {
        // This method and the other line-space, font, character-set, density, speed and buzzer
        // setters ignore their arguments here and only report whether a port is open, whereas the
        // SDK sends them to the printer.
        return port == null ? -1 : 0;
    }

    public static synchronized int SetTextLineSpace(byte lineSpace) {
        return port == null ? -1 : 0;
    }

    public static synchronized int SelectCharacterFont(byte font) {
        return port == null ? -1 : 0;
    }

    public static synchronized int SetCharacterSet(byte characterSet) {
        return port == null ? -1 : 0;
    }

    public static synchronized int SetJustification(int justification) {
        if (port == null) {
            return -1;
        }
        HPRTPrinterHelper.justification = justification;
        return 0;
    }

    public static synchronized int SetLeftMargin(int margin) {
        if (port == null) {
            return -1;
        }
        leftMargin = Math.max(0, margin);
        return 0;
    }

    public static synchronized int SetPrintDensity(byte density) {
        return port == null ? -1 : 0;
    }

    public static synchronized int SetPrintSpeed(byte speed) {
        return port == null ? -1 : 0;
    }

    public static synchronized int Initialize() {
        if (port == null) {
            return -1;
        }
        resetFormat();
        return 0;
    }

    // -- status -- //

    /** One status byte: 0x12 (ready) with a port open, 0x08 (offline bit) otherwise. */
    public static synchronized byte[] GetRealTimeStatus(byte statusType) {
        // A fixed byte chosen by whether a port is open, not a status read from the printer as in
        // the SDK.
        return new byte[]{(byte) (port != null ? 0x12 : 0x08)};
    }

    public static synchronized byte[] GetTransmitStatus(int statusType) {
        return new byte[]{(byte) (port != null ? 0x00 : 0x08)};
    }

    // -- device -- //

    public static synchronized int CutPaper(int cutMode) {
        if (port == null) {
            return -1;
        }
        return endPending() && write("~~~~ corte ~~~~") ? 0 : -1;
    }

    public static synchronized int CutPaper(int cutMode, int distance) {
        if (port == null) {
            return -1;
        }
        feedLines(Math.max(0, distance / 30));
        return CutPaper(cutMode);
    }

    public static synchronized int OpenCashdrawer(int drawer) {
        if (port == null) {
            return -1;
        }
        return endPending() && write("[GAVETA " + drawer + "]") ? 0 : -1;
    }

    public static synchronized int BeepBuzzer(byte count, byte duration, byte interval) {
        return port == null ? -1 : 0;
    }

    // -- codes and images -- //

    public static synchronized int PrintBarCode(int type, String data) {
        // Barcodes, QR and PDF417 codes and images become bracketed text lines instead of being
        // printed; size, width, height and error-level arguments are ignored.
        return mark("[BARCODE:" + data + "]");
    }

    public static synchronized int PrintBarCode(int type, String data, int width, int height, int hriPosition, int justification) {
        return markAligned("[BARCODE:" + data + "]", justification);
    }

    public static synchronized int PrintQRCode(String data) {
        return mark("[QR:" + data + "]");
    }

    public static synchronized int PrintQRCode(String data, int size, int errorLevel, int justification) {
        return markAligned("[QR:" + data + "]", justification);
    }

    public static synchronized int PrintPDF417(String data, byte columns, byte rows, byte moduleWidth, byte rowHeight, byte errorLevel, byte options, byte justification) {
        return markAligned("[PDF417:" + data + "]", justification);
    }

    public static synchronized int PrintImage(String imagePath, byte alignment, byte scale, int mode) {
        if (imagePath == null || !new File(imagePath).isFile()) {
            return -1;
        }
        return markAligned("[IMAGEM:" + new File(imagePath).getName() + "]", alignment);
    }

    public static synchronized int PrintBitmap(Bitmap bitmap, byte alignment, byte scale, int mode) {
        if (bitmap == null) {
            return -1;
        }
        return markAligned("[IMAGEM " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]", alignment);
    }

    public static synchronized boolean PrintBinaryFile(String filePath) throws IOException {
        if (port == null || filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[4096];
            int read;
            java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
            while ((read = in.read(buffer)) > 0) {
                all.write(buffer, 0, read);
            }
            // The raw bytes are decoded as text in LanguageEncode and logged as lines, where the
            // SDK sends them to the printer unchanged.
            WriteData(all.toByteArray());
        }
        return true;
    }

    // -- NV images -- //

    public static synchronized int RefreshImageList(List<byte[]> images) {
        return port == null ? -1 : 0;
    }

    public static synchronized int QueryNVStoreCapacity(int[] capacity) {
        if (capacity != null && capacity.length > 0) {
            // A fixed capacity of eight images, not one queried from the printer.
            capacity[0] = NV_CAPACITY;
        }
        return 0;
    }

    public static synchronized int QueryNVStoreRemainingCapacity(int[] remainingCapacity) {
        if (remainingCapacity != null && remainingCapacity.length > 0) {
            remainingCapacity[0] = NV_CAPACITY - nvImages.size();
        }
        return 0;
    }

    public static synchronized int DefineNVImage(String[] imagePaths, Handler handler) {
        if (port == null || imagePaths == null || nvImages.size() + imagePaths.length > NV_CAPACITY) {
            return -1;
        }
        for (String path : imagePaths) {
            // Only file names are remembered here; the images are never read or uploaded as the
            // SDK does, and the handler is never called.
            nvImages.add(new File(path).getName());
        }
        return 0;
    }

    public static synchronized int PrintNVImage(String imageName, int mode) {
        if (!nvImages.contains(imageName)) {
            return -1;
        }
        return mark("[NV:" + imageName + "]");
    }

    public static synchronized int DeleteSpecifiedNVImage(String imageName) {
        return nvImages.remove(imageName) ? 0 : -1;
    }

    public static synchronized int DeleteAllNVImage() {
        nvImages.clear();
        return 0;
    }

    // -- page mode -- //

    public static synchronized int SelectPageMode() {
        if (port == null) {
            return -1;
        }
        pageMode = true;
        return 0;
    }

    public static synchronized int SetPageModePrintArea(int x, int y, int width, int height) {
        return port == null || !pageMode ? -1 : 0;
    }

    public static synchronized int SetPageModePrintDirection(int direction) {
        return port == null || !pageMode ? -1 : 0;
    }

    public static synchronized int SetPageModeAbsolutePosition(int x, int y) {
        return port == null || !pageMode ? -1 : 0;
    }

    public static synchronized int PrintDataInPageMode() {
        return port == null || !pageMode ? -1 : feedLines(0);
    }

    public static synchronized int ClearPageModePrintAreaData() {
        if (port == null || !pageMode) {
            return -1;
        }
        pending.setLength(0);
        return 0;
    }

    public static synchronized int PrintAndReturnStandardMode() {
        if (port == null) {
            return -1;
        }
        feedLines(0);
        pageMode = false;
        return 0;
    }

    public static synchronized int CapturePrinterFunction(int function, int[] value, byte[] data, int[] dataLength) {
        if (port == null) {
            return -1;
        }
        if (value != null && value.length > 0) {
            value[0] = function == 36 ? LINE_WIDTH : 0;
        }
        if (dataLength != null && dataLength.length > 0) {
            byte[] name = String.valueOf(model).getBytes(StandardCharsets.US_ASCII);
            int n = data == null ? 0 : Math.min(data.length, name.length);
            if (n > 0) {
                System.arraycopy(name, 0, data, 0, n);
            }
            dataLength[0] = n;
        }
        return 0;
    }

    // -- internals -- //

    private static Charset charset() {
        try {
            return Charset.forName(LanguageEncode);
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static void resetFormat() {
        justification = 0;
        leftMargin = 0;
        pageMode = false;
    }

    private static int open(String portSetting) {
        endPending();
        port = portSetting;
        resetFormat();
        String stamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
        if (!write("==== " + portSetting + " " + stamp + " ====")) {
            port = null;
            return -1;
        }
        return 0;
    }

    private static boolean addText(String text) {
        String value = String.valueOf(text).replace("\r", "");
        int nl;
        while ((nl = value.indexOf('\n')) >= 0) {
            pending.append(value, 0, nl);
            if (!endLine()) {
                return false;
            }
            value = value.substring(nl + 1);
        }
        pending.append(value);
        return true;
    }

    private static boolean endPending() {
        return pending.length() == 0 || endLine();
    }

    private static boolean endLine() {
        String text = pending.toString();
        pending.setLength(0);
        int indentWidth = Math.min(leftMargin / 12, LINE_WIDTH - 1);
        int width = LINE_WIDTH - indentWidth;
        String indent = spaces(indentWidth);
        do {
            String chunk = text.length() > width ? text.substring(0, width) : text;
            text = text.substring(chunk.length());
            int free = width - chunk.length();
            String pad = justification == 1 ? spaces(free / 2) : justification == 2 ? spaces(free) : "";
            if (!write(indent + pad + chunk)) {
                return false;
            }
        } while (!text.isEmpty());
        return true;
    }

    private static int feedLines(int count) {
        if (port == null) {
            return -1;
        }
        if (!endPending()) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            if (!write("")) {
                return -1;
            }
        }
        return 0;
    }

    private static int mark(String text) {
        return markAligned(text, justification);
    }

    private static int markAligned(String text, int alignment) {
        if (port == null || !endPending()) {
            return -1;
        }
        int saved = justification;
        justification = alignment;
        pending.append(text);
        boolean written = endLine();
        justification = saved;
        return written ? 0 : -1;
    }

    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** Appends one line to the output file; false when it cannot be written. */
    private static boolean write(String line) {
        if (context == null) {
            return false;
        }
        File file = getOutputFile(context);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write(line);
            out.write('\n');
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
