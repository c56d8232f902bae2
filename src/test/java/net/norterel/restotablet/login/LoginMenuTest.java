/*
 * Exercises the login screen's options menu. The server-address item opens a dialog whose address
 * is kept only when the server answers. With the server stopped, the address is refused with a
 * toast and a new dialog opens; once the server is restarted, the same address is stored as both
 * the general and the Wi-Fi server. The about and device-info items show dialogs whose titles and
 * texts are checked, the device info against Build fields.
 */
package net.norterel.restotablet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.support.AppSettings;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.R;
import net.norterel.restotablet.tasks.LoginActivity;

/** Job 2: the login screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginMenuTest {

    /**
     * The rule provides the server that the test stops and restarts through server().
     */
    @Rule
    public final BackOffice backOffice = new BackOffice();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void configurarIpKeepsOnlyAnAddressThatAnswersHello() throws IOException {
        LoginActivity login = LoginScreen.open();
        // The server is stopped before the menu is used, so the first address check gets no
        // answer.
        backOffice.server().stop();

        shadowOf(login).clickMenuItem(R.id.mnConfigurarIpServidor);
        confirmAddress(BackOffice.HOST);
        // A refused address leaves the stored server empty, so nothing half-valid is kept.
        assertEquals("Servidor inválido ou inativo", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppSettings.getServidor(ctx));

        backOffice.server().start();
        // After a refusal the app shows the address dialog again, and confirmAddress works on that
        // newest dialog.
        confirmAddress(BackOffice.HOST); // the dialog opened again
        assertEquals(BackOffice.HOST, AppSettings.getServidor(ctx));
        assertEquals(BackOffice.HOST, AppSettings.getServidorWifi(ctx));
    }

    @Test
    public void sobreAndDadosDoEquipamento() {
        LoginActivity login = LoginScreen.open();

        shadowOf(login).clickMenuItem(R.id.mnSobre);
        assertEquals("Sobre o SS Restô Android", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(LoginScreen.lastDialogMessage().endsWith("Versão: 1.0\n\nSite: www.empresaexemplo.example\n"
                + "Contato: +55(00)0000-0000"));

        shadowOf(login).clickMenuItem(R.id.mnHardInfo);
        assertEquals("Dados do Equipamento", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        String info = LoginScreen.lastDialogMessage();
        // Build.HARDWARE and Build.MODEL come from the Robolectric environment, so the expected
        // text is built from them rather than written out.
        assertTrue(info, info.startsWith("Hardware: " + Build.HARDWARE + "\n"));
        assertTrue(info, info.contains("Modelo: " + Build.MODEL + "\n"));
    }

    private static void confirmAddress(String address) {
        // Idling first lets the dialog the menu click posted be shown, so it becomes the latest
        // AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Endereço do Servidor", LoginScreen.lastDialogMessage());
        ((EditText) shadowOf(dialog).getView()).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click runs the server check and whatever it shows next, a toast or a
        // new dialog, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
