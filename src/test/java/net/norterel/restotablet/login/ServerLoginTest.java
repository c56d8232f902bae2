package net.norterel.restotablet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    private LoginActivity login;

    @Before
    public void menuLoadedAndLoginShown() {
        MenuLoad.fromServer();
        login = LoginScreen.open();
    }

    @Test
    public void knownUserPassesThenTicketIsRefused() {
        LoginScreen.enter(login, "admin", "1234");

        assertEquals("Limite de acessos atingido.", LoginScreen.lastDialogMessage());
        assertEquals(1, AppSettings.getUsuarioId(ctx));
        assertEquals("admin", AppSettings.getUsuario(ctx));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginScreen.enter(login, "admin", "4321");

        assertEquals("Autenticação inválida.", LoginScreen.lastDialogMessage());
        assertEquals(0, AppSettings.getUsuarioId(ctx));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unreachableServerIsReported() {
        backOffice.server().stop();

        LoginScreen.enter(login, "admin", "1234");

        assertEquals("A máquina cujo ip é '" + BackOffice.HOST + "' está ligada, mas o SSWebServer não está ativo. "
                + "Ative o aplicativo no servidor '" + BackOffice.HOST
                + "' ou verifique se a porta de comunicação 8682 está liberada no firewall.",
                LoginScreen.lastDialogMessage());
        assertEquals(0, AppSettings.getUsuarioId(ctx));
    }
}
