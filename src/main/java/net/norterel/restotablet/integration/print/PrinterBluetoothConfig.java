/*
 * Serializable holder of a Bluetooth printer's name and address, filled from a BluetoothDevice;
 * only the address has a getter, and toString renders both as "name / address".
 */
package net.norterel.restotablet.integration.print;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class PrinterBluetoothConfig implements Serializable {

    private String name;
    private String address;

    public static PrinterBluetoothConfig fromBluetoothDevice(BluetoothDevice bluetoothDevice) {
        PrinterBluetoothConfig config = new PrinterBluetoothConfig();
        config.setName(bluetoothDevice.getName());
        config.setAddress(bluetoothDevice.getAddress());
        return config;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Case-insensitive comparison of two address strings, e.g. "aa:bb" matches "AA:BB"; throws
     * NullPointerException if the first argument is null.
     */
    public static boolean matchesIgnoreCase(String address, String otherAddress) {
        return address.equalsIgnoreCase(otherAddress);
    }

    @Override
    public String toString() {
        return name + " / " + address;
    }

}
