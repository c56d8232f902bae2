package callbacks;

/**
 * Receives one result about a device, e.g. the Bluetooth device the user picked in a list.
 */
public interface DeviceCallback<T> {

    void onResult(T device);
}
