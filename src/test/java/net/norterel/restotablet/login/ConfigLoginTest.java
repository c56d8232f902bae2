/*
 * Covers the built-in config/config login in two states of the app. On a fresh install it goes
 * straight to ConfiguracoesActivity, shows a setup message and leaves the app in admin mode with
 * the server field editable. Once a server address is stored, the same login first asks whether to
 * clear the settings, and confirming empties the stored server before the settings screen opens.
 */
package net.norterel.restotablet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.ConfiguracoesActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.tasks.LoginActivity;

/** Job 2/3: the built-in config/config login opens the Settings screen (after a reset prompt once configured). */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoginTest {

    /**
     * The application context that AppSettings reads and writes in both tests.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void configLoginOpensSettings() {
        ConfiguracoesActivity settings = LoginScreen.openSettings();

        assertEquals("Modo de configuração. Configure o endereço do servidor e realize a carga.",
                LoginScreen.lastDialogMessage());
        assertTrue(AppSettings.isAdminUser(ctx));
        assertTrue(((EditText) settings.findViewById(R.id.editConfigServidorWIFI)).isEnabled());
    }

    @Test
    public void configLoginOnConfiguredAppAsksToResetFirst() {
        // Storing a server address is what makes the app count as already configured, so the reset
        // prompt appears instead of the settings screen.
        BackOffice.pointAppAtServer(ctx);
        LoginActivity login = LoginScreen.open();
        LoginScreen.enter(login, "config", "config");
        assertEquals("O aplicativo já havia sido configurado.\n"
                + "Deseja zerar as configurações do aplicativo e entrar na tela de configurações?",
                LoginScreen.lastDialogMessage());

        // The positive button accepts the reset; idling the main looper then runs the work that
        // clears the settings and starts the next screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ConfiguracoesActivity settings = AppStarter.next(login, ConfiguracoesActivity.class);
        // Both the stored setting and the field on the new screen must be empty, which shows the
        // reset happened before the settings screen read its values.
        assertEquals("", AppSettings.getServidor(ctx));
        assertEquals("", ((EditText) settings.findViewById(R.id.editConfigServidorWIFI)).getText().toString());
    }
}
