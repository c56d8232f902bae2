/*
 * Runs BackOfficeServer.announce on a separate thread while the settings screen's button is
 * clicked on the main looper, so the two sides can exchange datagrams. The test then accepts the
 * save dialog and waits up to 8 seconds for the reply the announcer received. Finally it checks
 * both stored server addresses and the WIFI field on screen.
 */
package net.norterel.restotablet.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.support.AppSettings;
import backoffice.BackOfficeServer;
import net.norterel.restotablet.ConfiguracoesActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.login.LoginScreen;

/**
 * Job 3: "Buscar servidor" waits (on the UI thread, up to 5 s per datagram) for the server's UDP
 * "IPServer=" announcement on port 9652, answers it on 9651 and offers to save the sender's address.
 */
@RunWith(RobolectricTestRunner.class)
public class FindServerTest {

    @Test
    public void buscarServidorFillsTheAnnouncedAddress() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConfiguracoesActivity settings = LoginScreen.openSettings();
        // The announcer needs its own thread because the button's wait blocks the UI thread.
        ExecutorService server = Executors.newSingleThreadExecutor();
        try {
            // It is submitted before the click so the announcement is under way; its future yields
            // the reply text it received.
            Future<String> reply = server.submit(() -> BackOfficeServer.announce(8000));

            settings.findViewById(R.id.btnBuscarServidor).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("As configurações do servidor foram obtidas com sucesso. Deseja salvar?",
                    LoginScreen.lastDialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("ANDROID.OS 127.0.0.1 OK!", reply.get(8, TimeUnit.SECONDS));
        } finally {
            // shutdownNow in finally stops the announcer thread even when an assertion fails.
            server.shutdownNow();
        }
        assertEquals("127.0.0.1", AppSettings.getServidor(ctx));
        assertEquals("127.0.0.1", AppSettings.getServidorWifi(ctx));
        assertEquals("127.0.0.1", ((TextView) settings.findViewById(R.id.editConfigServidorWIFI)).getText().toString());
    }
}
