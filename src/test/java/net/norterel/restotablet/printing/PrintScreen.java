package net.norterel.restotablet.printing;

import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import net.norterel.restotablet.integration.test.ui.TestPrintActivity;

/** The test print screen, its buttons, and the text a printer stand-in wrote. */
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

    /** Waits (up to 10 s) until the file holds {@code jobs} finished jobs, and returns its text. */
    static String awaitJobs(File file, int jobs) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        String text = "";
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
            if (text.split("==== fim ====", -1).length > jobs) {
                break;
            }
            Thread.sleep(20);
        }
        System.out.println("== " + file.getName() + "\n" + text);
        assertTrue("printed jobs: " + text, text.split("==== fim ====", -1).length - 1 >= jobs);
        return text;
    }
}
