/*
 * Exposes the HPRT printer SDK as one class of static methods covering port handling, text and
 * line formatting, barcodes, QR and PDF417 codes, images, NV images, page mode, paper cutting and
 * status reads. Each method forwards its arguments to the same-named static method of
 * HPRTPrinterHelper and returns that result unchanged; exceptions propagate to the caller. The
 * only state kept here is a lazily created helper instance and the LanguageEncode string. Only the
 * PortOpen overloads create that instance, and SetCharacterSet pushes the string to the helper.
 */
package com.galnotra;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import java.util.List;

public class Print {

    /**
     * Assigned only by the first PortOpen call and never reset. It ensures a helper object is
     * constructed with the context and model name before the first port open, while every other
     * method calls the helper's static methods without reading this field.
     */
    private static HPRTPrinterHelper hprtPrinterHelper;
    //Cut modes
    public final static byte
            HPRT_FULL_CUT = (byte) 0,
            HPRT_PARTIAL_CUT = (byte) 1,
            HPRT_FULL_CUT_FEED = (byte) 'A',
            HPRT_PARTIAL_CUT_FEED = (byte) 'B';

    //Bar code type
    public static final int
            BC_UPCA = (int) 'A',
            BC_UPCE = (int) 'B',
            BC_EAN13 = (int) 'C',
            BC_EAN8 = (int) 'D',
            BC_CODE39 = (int) 'E',
            BC_ITF = (int) 'F',
            BC_CODEBAR = (int) 'G',
            BC_CODE93 = (int) 'H',
            BC_CODE128 = (int) 'I';

    // Model properties
    public final static int
            HPRT_MODEL_PROPERTY_KEY_ID = 1,
            HPRT_MODEL_PROPERTY_KEY_NAME = 2,
            HPRT_MODEL_PROPERTY_PRINTER_CLASS = 3,
            HPRT_MODEL_PROPERTY_CONNECT_TYPE = 4,
            HPRT_MODEL_PROPERTY_KEY_MANUFACTURE = 33,
            HPRT_MODEL_PROPERTY_KEY_IDENTITY = 34,
            HPRT_MODEL_PROPERTY_KEY_DESCRIPTION = 35,
            HPRT_MODEL_PROPERTY_KEY_WIDTH = 36,
            HPRT_MODEL_PROPERTY_KEY_VID = 37,
            HPRT_MODEL_PROPERTY_KEY_PID = 38,
            HPRT_MODEL_PROPERTY_KEY_DRAWER = 145,
            HPRT_MODEL_PROPERTY_KEY_BEEP = 146,
            HPRT_MODEL_PROPERTY_KEY_CUT = 147,
            HPRT_MODEL_PROPERTY_KEY_CUT_SPACING = 148,
            HPRT_MODEL_PROPERTY_KEY_TEAR_SPACING = 149,
            HPRT_MODEL_PROPERTY_KEY_BARCODE = 150,
            HPRT_MODEL_PROPERTY_KEY_BITMAPMODE = 151,
            HPRT_MODEL_PROPERTY_KEY_GET_REMAINING_POWER = 152,
            HPRT_MODEL_PROPERTY_KEY_STATUS_MODEL = 153;

    // Page Mode
    public static final int
            HPRT_MODEL_PROPERTY_KEY_PAGEMODE = 0x81,
            HPRT_MODEL_PROPERTY_KEY_PAGEMODE_AREA = 0x82;

    /**
     * Holds 0x82 (130), the same value as HPRT_MODEL_PROPERTY_KEY_PAGEMODE_AREA, so a switch
     * statement cannot list both as separate cases.
     */
    public final static int HPRT_MODEL_PROPERTY_KEY_PRINT_RECEIPT = 0x82;

    /**
     * Numbered 1 to 4 so each is distinct when compared with ==.
     */
    public static final int
            ACTIVITY_IMAGE_FILE = 1,
            ACTIVITY_PRNFILE = 2,
            ACTIVITY_CONNECT_BT = 3,
            ACTIVITY_CONNECT_WIFI = 4;

    // Encoding handed to the printer helper when the character set is changed
    public static String LanguageEncode = "gb2312";


    /**
     * Builds the helper with this context and the model name "TP801" only if none exists yet, so a
     * later call with a different context keeps the first instance. It returns the helper's code
     * for opening the given port setting string unchanged.
     */
    public static int PortOpen(Context context, String portSetting) throws Exception {
        if (hprtPrinterHelper == null) {
            hprtPrinterHelper = new HPRTPrinterHelper(context, "TP801");
        }

        return HPRTPrinterHelper.PortOpen(portSetting);
    }


    /**
     * Same as the string overload but passes a UsbDevice; whichever overload runs first creates
     * the shared instance.
     */
    public static int PortOpen(Context context, UsbDevice usbDevice) throws Exception {
        if (hprtPrinterHelper == null) {
            hprtPrinterHelper = new HPRTPrinterHelper(context, "TP801");
        }

        return HPRTPrinterHelper.PortOpen(usbDevice);
    }

    public static boolean PortClose() throws Exception {
        // The instance field is kept after closing, so a later PortOpen reuses it rather than
        // building a new one.
        return HPRTPrinterHelper.PortClose();
    }

    public static int PrintAndLineFeed() throws Exception {
        // This method and the ones below return the helper's int code without interpreting it, so
        // checking for failure is left to the caller.
        return HPRTPrinterHelper.PrintAndLineFeed();
    }

    public static int PrintAndFeed(int distance) throws Exception {
        return HPRTPrinterHelper.PrintAndFeed(distance);
    }

    public static int PrintAndReverseFeed(int distance) throws Exception {
        return HPRTPrinterHelper.PrintAndReverseFeed(distance);
    }

    public static int PrintAndFeedNLine(byte lines) throws Exception {
        // Takes the line count as a byte, while the reverse variant takes an int, so callers
        // holding an int must cast it here.
        return HPRTPrinterHelper.PrintAndFeedNLine(lines);
    }

    public static int PrintAndReverseFeedNLine(int lines) throws Exception {
        return HPRTPrinterHelper.PrintAndReverseFeedNLine(lines);
    }

    public static int SetDefaultTextLineSpace() throws Exception {
        return HPRTPrinterHelper.SetDefaultTextLineSpace();
    }

    public static int SetTextLineSpace(byte lineSpace) throws Exception {
        return HPRTPrinterHelper.SetTextLineSpace(lineSpace);
    }

    public static int SelectCharacterFont(byte font) throws Exception {
        return HPRTPrinterHelper.SelectCharacterFont(font);
    }

    public static int SetCharacterSet(byte characterSet) throws Exception {
        // Copied on every call, so a change to Print.LanguageEncode reaches the helper only
        // through this method. Any encoding set directly on HPRTPrinterHelper is replaced before
        // the character set is sent.
        HPRTPrinterHelper.LanguageEncode = LanguageEncode;
        return HPRTPrinterHelper.SetCharacterSet(characterSet);
    }

    public static int SetJustification(int justification) throws Exception {
        return HPRTPrinterHelper.SetJustification(justification);
    }

    public static byte[] GetRealTimeStatus(byte statusType) throws Exception {
        // Returns the helper's raw status bytes, undecoded; GetTransmitStatus below does the same.
        return HPRTPrinterHelper.GetRealTimeStatus(statusType);
    }

    public static byte[] GetTransmitStatus(int statusType) throws Exception {
        return HPRTPrinterHelper.GetTransmitStatus(statusType);
    }

    public static int Initialize() throws Exception {
        return HPRTPrinterHelper.Initialize();
    }

    public static int SetPrintDensity(byte density) throws Exception {
        return HPRTPrinterHelper.SetPrintDensity(density);
    }

    public static int SetPrintSpeed(byte speed) throws Exception {
        return HPRTPrinterHelper.SetPrintSpeed(speed);
    }

    public static int CutPaper(int cutMode) throws Exception {
        // cutMode takes the HPRT_ cut constants, which are bytes widened to int: HPRT_FULL_CUT is
        // 0, HPRT_PARTIAL_CUT is 1, HPRT_FULL_CUT_FEED is 65 ('A') and HPRT_PARTIAL_CUT_FEED is 66
        // ('B').
        return HPRTPrinterHelper.CutPaper(cutMode);
    }

    public static int CutPaper(int cutMode, int distance) throws Exception {
        // Adds a distance argument, forwarded together with the mode.
        return HPRTPrinterHelper.CutPaper(cutMode, distance);
    }

    public static int OpenCashdrawer(int drawer) throws Exception {
        return HPRTPrinterHelper.OpenCashdrawer(drawer);
    }

    public static int BeepBuzzer(byte count, byte duration, byte interval) throws Exception {
        return HPRTPrinterHelper.BeepBuzzer(count, duration, interval);
    }

    public static int PrintText(String text, int alignment, int attribute, int textSize) throws Exception {
        // Both PrintText overloads pass the text unchanged, and alignment, attribute and textSize
        // reach the helper with no range checks.
        return HPRTPrinterHelper.PrintText(text, alignment, attribute, textSize);
    }

    public static int PrintText(String text) throws Exception {
        return HPRTPrinterHelper.PrintText(text);
    }

    public static int PrintBarCode(int type, String data) throws Exception {
        // type takes the BC_ constants, which are the character codes 'A' (65) for BC_UPCA through
        // 'I' (73) for BC_CODE128. For example, BC_EAN13 passes 67.
        return HPRTPrinterHelper.PrintBarCode(type, data);
    }

    public static int PrintBarCode(int type, String data, int width, int height, int hriPosition, int justification) throws Exception {
        // The extended form adds width, height, hriPosition and justification, all forwarded
        // unchecked.
        return HPRTPrinterHelper.PrintBarCode(type, data, width, height, hriPosition, justification);
    }

    public static int PrintQRCode(String data) throws Exception {
        return HPRTPrinterHelper.PrintQRCode(data);
    }

    public static int PrintQRCode(String data, int size, int errorLevel, int justification) throws Exception {
        return HPRTPrinterHelper.PrintQRCode(data, size, errorLevel, justification);
    }

    public static int PrintImage(String imagePath, byte alignment, byte scale, int mode) throws Exception {
        // PrintImage takes a file path while PrintBitmap takes an in-memory Bitmap; both forward
        // alignment, scale and mode as given.
        return HPRTPrinterHelper.PrintImage(imagePath, alignment, scale, mode);
    }

    public static int PrintBitmap(Bitmap bitmap, byte alignment, byte scale, int mode) throws Exception {
        return HPRTPrinterHelper.PrintBitmap(bitmap, alignment, scale, mode);
    }

    public static int WriteData(byte[] data) throws Exception {
        // Sends raw bytes straight to the helper, outside the formatting methods; ReadData passes
        // its timeout through as is.
        return HPRTPrinterHelper.WriteData(data);
    }

    public static byte[] ReadData(int timeout) throws Exception {
        return HPRTPrinterHelper.ReadData(timeout);
    }

    public static int PrintPDF417(String data, byte columns, byte rows, byte moduleWidth, byte rowHeight, byte errorLevel, byte options, byte justification) throws Exception {
        return HPRTPrinterHelper.PrintPDF417(data, columns, rows, moduleWidth, rowHeight, errorLevel, options, justification);
    }

    public static int GotoNextLabel() throws Exception {
        return HPRTPrinterHelper.GotoNextLabel();
    }

    public static int SelectPageMode() throws Exception {
        // Each page-mode method here forwards a single command, and none of them checks whether
        // SelectPageMode was called first.
        return HPRTPrinterHelper.SelectPageMode();
    }

    public static int SetPageModePrintArea(int x, int y, int width, int height) throws Exception {
        return HPRTPrinterHelper.SetPageModePrintArea(x, y, width, height);
    }

    public static int SetPageModePrintDirection(int direction) throws Exception {
        return HPRTPrinterHelper.SetPageModePrintDirection(direction);
    }

    public static int SetPageModeAbsolutePosition(int x, int y) throws Exception {
        return HPRTPrinterHelper.SetPageModeAbsolutePosition(x, y);
    }

    public static int PrintDataInPageMode() throws Exception {
        return HPRTPrinterHelper.PrintDataInPageMode();
    }

    public static boolean IsOpened() {
        // The only method in this class that declares no checked exception. It reports the
        // helper's open state without consulting the instance field.
        return HPRTPrinterHelper.IsOpened();
    }

    public static int RefreshImageList(List<byte[]> images) throws Exception {
        return HPRTPrinterHelper.RefreshImageList(images);
    }

    public static int QueryNVStoreCapacity(int[] capacity) throws Exception {
        // The array is handed to the helper by reference, so any values it holds after the call
        // come from the helper; the remaining-capacity query works the same way.
        return HPRTPrinterHelper.QueryNVStoreCapacity(capacity);
    }

    public static int QueryNVStoreRemainingCapacity(int[] remainingCapacity) throws Exception {
        return HPRTPrinterHelper.QueryNVStoreRemainingCapacity(remainingCapacity);
    }

    public static int PrintNVImage(String imageName, int mode) throws Exception {
        return HPRTPrinterHelper.PrintNVImage(imageName, mode);
    }

    public static int DeleteSpecifiedNVImage(String imageName) throws Exception {
        return HPRTPrinterHelper.DeleteSpecifiedNVImage(imageName);
    }

    public static int DeleteAllNVImage() throws Exception {
        return HPRTPrinterHelper.DeleteAllNVImage();
    }

    public static int DefineNVImage(String[] imagePaths, Handler handler) throws Exception {
        // Passes the Handler along with the image paths; how it is used is up to the helper.
        return HPRTPrinterHelper.DefineNVImage(imagePaths, handler);
    }

    public static boolean PrintBinaryFile(String filePath) throws Exception {
        // Returns the helper's boolean rather than an int code.
        return HPRTPrinterHelper.PrintBinaryFile(filePath);
    }

    public static int CapturePrinterFunction(int function, int[] value, byte[] data, int[] dataLength) throws Exception {
        // All three arrays are passed by reference, so any values the helper stores in them are
        // visible to the caller afterwards.
        return HPRTPrinterHelper.CapturePrinterFunction(function, value, data, dataLength);
    }

    public static int ClearPageModePrintAreaData() throws Exception {
        return HPRTPrinterHelper.ClearPageModePrintAreaData();
    }

    public static int PrintAndReturnStandardMode() throws Exception {
        return HPRTPrinterHelper.PrintAndReturnStandardMode();
    }

    public static int SetLeftMargin(int margin) throws Exception {
        // margin is forwarded to the helper unchanged, like every argument in this class.
        return HPRTPrinterHelper.SetLeftMargin(margin);
    }


}
