package net.norterel.restotablet.printing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import net.norterel.restotablet.integration.test.ui.TestPrintActivity;

/** The test print screen, its buttons, and a bonded Bluetooth printer. */
final class PrintScreen {

    private PrintScreen() {
    }

    static TestPrintActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(TestPrintActivity.class, new Intent(context, TestPrintActivity.class))
                .setup().get();
    }

    /** Bluetooth on, with one bonded device, the printer "RM22" (Robolectric's Bluetooth shadow). */
    static BluetoothDevice bondedPrinter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("RM22");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    /** Clicks a view, then runs the main looper. */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a print button and confirms the repeat dialog with the count it offers (1). */
    static void print(Activity screen, int buttonId) {
        click(screen, buttonId);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of an AppCompat or a platform AlertDialog. */
    static void press(Dialog dialog, int button) {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
