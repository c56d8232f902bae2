/*
 * Opens ConsultasActivity after a waiter login and checks the dialog that its licence button
 * shows. The BackOffice rule wraps each test, and open() logs in before building the activity. The
 * dialog's title and message are read from the latest AlertDialog right after the click.
 */
package net.norterel.restotablet.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.ConsultasActivity;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;

/** Job 5/11: the Consultas screen opened from home shows the licence and version dialog. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasLicenceTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    private static ConsultasActivity open() {
        // Logs in as waiter 3 with a loaded menu before the screen is built, so the screen starts
        // inside a session.
        DeviceLogin.loginWithProfileAndMenu(3, "MARIA", "2222", DeviceProfile.WAITER);
        return Robolectric.buildActivity(ConsultasActivity.class,
                new Intent(HomeSession.context(), ConsultasActivity.class)).setup().get();
    }

    @Test
    public void licenceButtonShowsLicenceAndVersion() {
        ConsultasActivity consultas = open();

        // The dialog is taken straight after the click, with no looper idle in between.
        consultas.findViewById(R.id.btnConsultasLicenca).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Licença e Versão", shadowOf(dialog).getTitle().toString());
        // the stand-in refuses the licence, so no licensee name is known
        assertEquals("Licenciado para: \nVersão: 1.0", shadowOf(dialog).getMessage().toString());
    }
}
