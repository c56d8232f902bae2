/*
 * Declares the printing operations the app uses, independent of the printer hardware;
 * PrinterFactory returns the implementation chosen by saved configuration or by probing the
 * device. Text methods come in alignment and style variants, with varargs overloads for several
 * lines. Alongside them are column layouts, images, bar codes and QR codes. Listeners are
 * registered with addListener, and bind takes a PrinterBindListener.
 */
package net.norterel.restotablet.integration.print;

import android.graphics.Bitmap;

public interface SSPrinter {

    void initialize();

    void addListener(SSPrinterListener printerListener);

    void finish();

    void printLeft(final String linha);

    void printLeft(final String... linhas);

    void printLeftBold(final String linha);

    void printLeftBig(final String linha);

    void printRight(final String linha);

    void printRight(final String... linhas);

    void printRightBold(final String linha);

    void printRightBig(final String linha);

    void printCenter(final String linha);

    void printCenter(final String... linhas);

    void printCenterBold(final String linha);

    void printCenterBig(final String linha);

    void printCenterBigBold(final String linha);

    void printBigLeft(final String... linha);

    void printBigRight(final String... linha);

    void printBigCenter(final String... linha);

    void printTwoColumns(String column1, String column2);

    void printTwoColumnsBold(String column1, String column2);

    void printTwoColumns(String currentCategory, int categoryColumnWidth, String currentDescription, int descriptionColumnDenominator);

    void printTwoColumnsBold(String currentCategory, int categoryColumnWidth, String currentDescription, int descriptionColumnDenominator);

    void printMultiColumn(String currentCategory, String currentDescription, String currentValor);

    void printMultiColumn(String currentCategory, int categoryColumnWidth, String currentDescription, int descriptionColumnDenominator, String currentValor, int valorColumnDenominator);

    void printFilledLine();

    void printStep(int maxLines);

    void bind(PrinterBindListener bindListener);

    void printImage(Bitmap bitMapSS, int imgSize);

    void printBarCode(String pedidoCode);

    void printQrCode(String qrCode);

    /**
     * Callback handed to bind, with one success method, onBind, and one failure method that
     * carries a PrintException.
     */
    interface PrinterBindListener {
        void onBind();

        void onError(PrintException e);
    }
}
