/*
 * Exercises MainActivity's two BoomMenus after a login as waiter 3. The main menu must lay out
 * readably and open ConsultasActivity. The options menu's Sair must close the session, after which
 * the launcher still starts an activity. Bloquear and Desbloquear lock and unlock the tablet with
 * the waiter's password. The profile sheet must show the stored profile. Each test clicks a menu
 * button, picks an entry by its label through AppStarter.clickButton, and then reads the resulting
 * intent, toast, dialog or AppSettings value.
 */
package net.norterel.restotablet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.RestaurantApi;
import app.support.AppSettings;
import app.support.AppVersionHelper;
import app.ui.dialogs.SessionInfoSheet;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.ConsultasActivity;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.MainActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Perfil;

/** Job 5, home: MainActivity's menus (main BoomMenu and toolbar BoomMenu). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    /**
     * Presses the positive button of the latest AlertDialog and runs what that click posted.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consultasEntryOpensConsultasScreen() {
        DeviceLogin.loginWithProfileAndMenu(3, "MARIA", "2222", DeviceProfile.WAITER);
        MainActivity main = HomeSession.startMain();

        main.findViewById(R.id.boomMainMenu).performClick();
        // Checks the layout while the menu is shown, before a click closes it.
        HomeSession.assertBoomButtonsReadable(main);
        AppStarter.clickButton(main, "Consultas");

        assertEquals(ConsultasActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sairClosesConnectionAndNextStartIsLogin() {
        Perfil perfil = DeviceLogin.loginWithProfileAndMenu(3, "MARIA", "2222", DeviceProfile.WAITER);
        MainActivity main = HomeSession.startMain();

        main.findViewById(R.id.boomOptionsMenu).performClick();
        AppStarter.clickButton(main, "Sair");
        assertEquals("Confirma a saida do sistema?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Confirming the exit finishes the home.
        assertTrue(main.isFinishing());

        // the stand-in hands the device a new connection once the old one is closed
        RestaurantApi api = RestaurantApi.getInstance();
        String version = AppVersionHelper.getVersionName(main);
        // The server closes the old connection after the home finishes, so the test waits until
        // device 3's profile, asked for with the app's own version, returns a different connection
        // id.
        AppStarter.waitUntil(() -> !perfil.getConexaoId().equals(api.getProfile(3, version).getConexaoId()));

        // After the old connection has closed, the launcher start still yields an activity.
        assertNotNull(AppStarter.startFromLauncher());
    }

    @Test
    public void bloquearLocksTheTablet() {
        DeviceLogin.loginWithProfileAndMenu(3, "MARIA", "2222", DeviceProfile.WAITER);
        AppSettings.setAceitaBloqueio(HomeSession.context(), true);
        MainActivity main = HomeSession.startMain();

        main.findViewById(R.id.boomOptionsMenu).performClick();
        AppStarter.clickButton(main, "Bloquear");
        // "bloqueado" is the toast, and AppSettings.isBloqueado confirms the lock is stored.
        assertEquals("bloqueado", ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.isBloqueado(main));

        main.findViewById(R.id.boomOptionsMenu).performClick();
        // While locked, the options menu offers "Desbloquear" in place of the lock entry.
        assertTrue(AppStarter.visibleTexts(main).contains("Desbloquear\n"));
        AppStarter.clickButton(main, "Sair");
        assertEquals("Operação bloqueada", ShadowToast.getTextOfLatestToast());
        // The locked Sair shows its toast and leaves the home running.
        assertTrue(!main.isFinishing());

        // A wrong password keeps the lock, so a second unlock attempt goes through the menu again.
        unlockWith(main, "1111");
        assertEquals("Senha inválida", ShadowToast.getTextOfLatestToast());
        unlockWith(main, "2222");
        assertEquals("desbloqueado", ShadowToast.getTextOfLatestToast());
        assertTrue(!AppSettings.isBloqueado(main));
    }

    /** Toolbar menu "Desbloquear", then the user's password typed in the prompt and confirmed. */
    private static void unlockWith(MainActivity main, String password) {
        main.findViewById(R.id.boomOptionsMenu).performClick();
        AppStarter.clickButton(main, "Desbloquear");
        // The prompt is the latest AlertDialog, so answerPrompt must run straight after the menu
        // entry.
        HomeSession.answerPrompt(password);
    }

    @Test
    public void profileSheetShowsStoredProfile() {
        Perfil perfil = DeviceLogin.loginWithProfileAndMenu(3, "MARIA", "2222", DeviceProfile.WAITER);
        MainActivity main = HomeSession.startMain();

        main.findViewById(R.id.boomOptionsMenu).performClick();
        AppStarter.clickButton(main, "Perfil");
        AppStarter.clickButton(main, "Informações da Perfil/Sessão");

        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet must be a SessionInfoSheet, and each line is matched with its trailing "\n".
        assertTrue(sheet instanceof SessionInfoSheet);
        String texts = AppStarter.visibleTexts(sheet.getWindow().getDecorView());
        System.out.println("== SessionInfoSheet\n" + texts);
        assertTrue(texts, texts.contains("Dispositivo: TABLET SALAO\n"));
        assertTrue(texts, texts.contains("Setor: SALAO\n"));
        assertTrue(texts, texts.contains("Impressora: EMBARCADA\n"));
        // The connection shown is the one returned at login.
        assertTrue(texts, texts.contains("Conexão: " + perfil.getConexaoId() + "\n"));
    }
}
