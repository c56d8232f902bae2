/*
 * Robolectric tests that open the settings screen through LoginScreen, fill in its fields, press
 * the save button and then read back what AppSettings holds. Every test types BackOffice.HOST into
 * both server fields through typeServerAndSave. It then waits with AppStarter.waitUntil until the
 * outcome is visible (a stored server, a dialog message or a toast), because the result is not
 * there right after the click. One test stops the BackOffice server so the address check fails.
 * Two tests clear the unit field to check that nothing is stored.
 */
package net.norterel.restotablet.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.ConfiguracoesActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.login.LoginScreen;

/** Job 3: Settings "Salvar" checks the typed server address with /hello, and only then saves it and the options. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSaveTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    /**
     * Application context of the Robolectric environment; every AppSettings read in the assertions
     * goes through it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void salvarChecksHelloAndSaves() {
        ConfiguracoesActivity settings = LoginScreen.openSettings();

        typeServerAndSave(settings);
        // The failing tests expect an empty string when nothing was saved, so a non-empty general
        // server marks a finished save.
        AppStarter.waitUntil(() -> !AppSettings.getServidor(ctx).isEmpty());

        assertEquals(BackOffice.HOST, AppSettings.getServidorWifi(ctx));
        assertEquals(BackOffice.HOST, AppSettings.getServidor(ctx));
        assertEquals("As configurações foram salvas. O que deseja fazer?", LoginScreen.lastDialogMessage());
    }

    @Test
    public void togglesAndListsAreSaved() {
        ConfiguracoesActivity settings = LoginScreen.openSettings();
        // Each toggle and checkbox is clicked once, flipping it from its starting state; the
        // assertions expect seven of these eight to end true and checkboxNSURequired to end false.
        for (int toggle : new int[] {R.id.toggleLerMesaPeloCodBar, R.id.toggleConfigAtivarAvisosDeVoz,
                R.id.toggleConfigPedidoPesquisarCliente, R.id.toggleConfigPedidoObservPreDefExibTodas,
                R.id.checkboxSubAttendance, R.id.checkboxAutoPrintOnFinish, R.id.checkboxNSURequired,
                R.id.enableRequestOrdersFromDeviceService}) {
            settings.findViewById(toggle).performClick();
        }
        ((EditText) settings.findViewById(R.id.intervalTimeToRequestOrdersFromDevice)).setText("30");
        ((Spinner) settings.findViewById(R.id.spinnerPedidoMinutosExpira)).setSelection(4);
        ((Spinner) settings.findViewById(R.id.spinnerFontSystem)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.spinnerMapaDeCaracteres)).setSelection(1);
        // Runs the tasks queued on the paused main looper so the clicks and spinner selections
        // take effect before saving.
        shadowOf(Looper.getMainLooper()).idle();

        typeServerAndSave(settings);
        AppStarter.waitUntil(() -> !AppSettings.getServidor(ctx).isEmpty());

        assertTrue(AppSettings.isMesaPeloCodBar(ctx));
        assertTrue(AppSettings.isAvisosDeVoz(ctx));
        assertTrue(AppSettings.isPesquisarCliente(ctx));
        assertTrue(AppSettings.isObservPredefExibeTodas(ctx));
        assertTrue(AppSettings.isSubAttendance(ctx));
        assertTrue(AppSettings.isAutoPrintOnFinish(ctx));
        assertFalse(AppSettings.isNsuRequired(ctx));
        assertTrue(AppSettings.isEnableRequestOrders(ctx));
        assertEquals(30, AppSettings.getIntervalTime(ctx));
        // Position 4 of spinnerPedidoMinutosExpira is stored as 10, so that spinner maps positions
        // to other numbers, while the font and character map spinners store their positions 2 and
        // 1 unchanged.
        assertEquals(10, AppSettings.getPedidoMinutosExpira(ctx));
        assertEquals(2, AppSettings.getFontSystem(ctx));
        assertEquals(1, AppSettings.getMapaDeCaracteres(ctx));
    }

    @Test
    public void unreachableServerIsReportedAndNothingSaved() {
        ConfiguracoesActivity settings = LoginScreen.openSettings();
        // The typed text holds only HOST, so the :8682 in the expected message is added on the
        // app's side when it connects.
        backOffice.server().stop();

        typeServerAndSave(settings);
        AppStarter.waitUntil(() -> LoginScreen.lastDialogMessage().startsWith("Falha"));

        assertEquals("Falha ao validar o endereço do servidor: Failed to connect to /" + BackOffice.HOST + ":8682",
                LoginScreen.lastDialogMessage());
        // Both server settings stay empty, so a failed check stores neither address.
        assertEquals("", AppSettings.getServidor(ctx));
        assertEquals("", AppSettings.getServidorWifi(ctx));
    }

    @Test
    public void emptyUnitIsRefusedAndNothingSaved() {
        ConfiguracoesActivity settings = LoginScreen.openSettings();
        ((EditText) settings.findViewById(R.id.editConfigUnidade)).setText("");

        typeServerAndSave(settings);
        // The refusal shows only as a toast, so the wait polls ShadowToast rather than the dialog.
        AppStarter.waitUntil(() -> "Unidade inválida.".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("", AppSettings.getServidor(ctx));
        assertEquals("", AppSettings.getServidorWifi(ctx));
    }

    @Test
    public void menuLoadWithAnEmptyUnitShowsTheError() {
        ConfiguracoesActivity settings = LoginScreen.openSettings();
        ((EditText) settings.findViewById(R.id.editConfigUnidade)).setText("");

        // With an empty unit, the load button ends in a dialog that starts with the message text
        // of Java's NumberFormatException, and the screen must stay open.
        settings.findViewById(R.id.btnConfigCarga).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LoginScreen.lastDialogMessage(), LoginScreen.lastDialogMessage().startsWith("For input string"));
        assertFalse(settings.isFinishing());
    }

    /** Mobile data is up on this device, so the general (GPRS) address is typed as well. */
    private static void typeServerAndSave(ConfiguracoesActivity settings) {
        ((EditText) settings.findViewById(R.id.editConfigServidorWIFI)).setText(BackOffice.HOST);
        ((EditText) settings.findViewById(R.id.editConfigServidorGeral)).setText(BackOffice.HOST);
        // The outcome of pressing save comes later, so every caller waits on a condition before
        // asserting.
        settings.findViewById(R.id.btnConfigSalvar).performClick();
    }
}
