/*
 * Describes a saved printer: the Bluetooth device's name and address, plus the PrinterType that
 * PrinterFactory instantiates. It is Serializable with a fixed serialVersionUID.
 */
package net.norterel.restotablet.integration.print;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class PrinterConfig implements Serializable {

    private static final long serialVersionUID = 4490391309334701496L;

    private String bluetoothName;
    private String bluetoothAddress;
    private PrinterFactory.PrinterType printerType;

    /**
     * Copies only the device name and address. printerType stays null until setPrinterType is
     * called, and PrinterFactory reads that type whenever a saved config exists.
     */
    public static PrinterConfig create(final BluetoothDevice bluetoothDevice) {
        final PrinterConfig printerConfig = new PrinterConfig();
        printerConfig.setBluetoothName(bluetoothDevice.getName());
        printerConfig.setBluetoothAddress(bluetoothDevice.getAddress());
        return printerConfig;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public PrinterFactory.PrinterType getPrinterType() {
        return printerType;
    }

    public void setPrinterType(PrinterFactory.PrinterType printerType) {
        this.printerType = printerType;
    }

    @Override
    public String toString() {
        // Produces "name / address"; a null name or address prints as the text null.
        return this.bluetoothName + " / " + this.bluetoothAddress;
    }
}
