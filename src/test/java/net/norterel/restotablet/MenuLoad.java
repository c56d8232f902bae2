package net.norterel.restotablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.support.AppSettings;
import net.norterel.restotablet.tasks.CargaDeCardapio;

/** Loads the menu from the stand-in server the way the app does: through the CargaDeCardapio screen. */
public final class MenuLoad {

    private MenuLoad() {
    }

    /**
     * Points the app at the server (keeps a login stored before), starts CargaDeCardapio by its
     * intent, waits (up to 20 s) until the load sets cargacompleta, then confirms the closing
     * dialog ("A carga está completa!", still readable by ShadowAlertDialog.getLatestAlertDialog()).
     * Returns the finished screen.
     */
    public static CargaDeCardapio fromServer() {
        Context context = RuntimeEnvironment.getApplication();
        BackOffice.pointAppAtServer(context);
        AppStarter.giveDeviceItsAndroidId(context);
        Intent intent = new Intent(context, CargaDeCardapio.class);
        CargaDeCardapio screen = Robolectric.buildActivity(CargaDeCardapio.class, intent).setup().get();
        AppStarter.waitAtMost(20, () -> AppSettings.isCargaCompleta(context));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("menu load showed nothing", done);
        assertEquals("menu load did not complete", "A carga está completa!", String.valueOf(shadowOf(done).getMessage()));
        assertTrue(AppSettings.isCargaCompleta(context));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        return screen;
    }
}
