/*
 * Checks the server login path from the login screen. A known user and password are accepted by
 * the authentication call, so the user id and name are stored, but the following access-ticket
 * step is refused with a dialog and the screen stays open. A wrong password is refused and stores
 * no user. Without a server address, or with the server stopped, the login reports that the
 * service is not active and names the address it tried.
 */
package net.norterel.restotablet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.support.AppSettings;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.MenuLoad;
import net.norterel.restotablet.tasks.LoginActivity;

/**
 * Job 2: a server login checks the user and password with /auth2.asp, then asks for the access
 * ticket, which the stand-in refuses (licence check).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    private final Context ctx = RuntimeEnvironment.getApplication();
    @Test
    public void knownUserPassesThenTicketIsRefused() {
        // The menu is loaded from the server first, so the login meets an app that already holds
        // menu data.
        MenuLoad.fromServer();
        LoginActivity login = LoginScreen.open();
        LoginScreen.enter(login, "admin", "1234");

        // The ticket refusal comes after authentication, so the user id 1 and the name "admin" are
        // stored even though the login stops there.
        assertEquals("Limite de acessos atingido.", LoginScreen.lastDialogMessage());
        assertEquals(1, AppSettings.getUsuarioId(ctx));
        assertEquals("admin", AppSettings.getUsuario(ctx));
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        MenuLoad.fromServer();
        LoginActivity login = LoginScreen.open();
        LoginScreen.enter(login, "admin", "4321");

        assertEquals("Autenticação inválida.", LoginScreen.lastDialogMessage());
        // A user id of 0 means no user was stored.
        assertEquals(0, AppSettings.getUsuarioId(ctx));
    }

    @Test
    public void missingOrUnreachableServerIsReported() {
        // No server address is stored yet, so the expected message quotes an empty address.
        LoginActivity login = LoginScreen.open();
        LoginScreen.enter(login, "admin", "1234");
        assertEquals(notActive(""), LoginScreen.lastDialogMessage());

        BackOffice.pointAppAtServer(ctx);
        backOffice.server().stop();
        // Advances the main looper clock by one second before the second attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LoginScreen.enter(login, "admin", "1234");
        assertEquals(notActive(BackOffice.HOST), LoginScreen.lastDialogMessage());
        assertEquals(0, AppSettings.getUsuarioId(ctx));
    }

    /**
     * Builds the expected text with the address in both places; the port 8682 is part of the
     * message as written.
     */
    private static String notActive(String server) {
        return "A máquina cujo ip é '" + server + "' está ligada, mas o SSWebServer não está ativo. Ative o aplicativo no "
                + "servidor '" + server + "' ou verifique se a porta de comunicação 8682 está liberada no firewall.";
    }
}
