/*
 * Covers the older home, MenuActivity, in demo mode and in a waiter session. demoLogin loads the
 * menu from the server, enters demo/demo and follows the login to MenuActivity. The tests then
 * press its buttons and options-menu items and read what each one produced: started intents,
 * toasts, or AlertDialogs. Locking follows a fixed order. AppSettings.setAceitaBloqueio is set
 * first, the first Bloqueio click locks, and the next click opens a password prompt that
 * HomeSession.answerPrompt fills in. While the menu is locked, Sair gives a toast instead of the
 * exit question.
 */
package net.norterel.restotablet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.ConsultasActivity;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.MenuActivity;
import net.norterel.restotablet.MenuLoad;
import net.norterel.restotablet.R;
import net.norterel.restotablet.login.LoginScreen;
import net.norterel.restotablet.tasks.CargaDeCardapio;
import net.norterel.restotablet.tasks.CheckAtendimentoActivity;
import net.norterel.restotablet.tasks.LoginActivity;
import net.norterel.restotablet.tasks.PerfilActivity;

/** Job 5, the older home: the demo login lands on MenuActivity, whose buttons and options menu work; its lock. */
@RunWith(RobolectricTestRunner.class)
public class DemoMenuTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    /** demo/demo on the login screen, once a menu load is complete. */
    private static MenuActivity demoLogin() {
        // Completes a menu load before the login screen opens, as the method's comment requires.
        MenuLoad.fromServer();
        LoginActivity login = LoginScreen.open();
        LoginScreen.enter(login, "demo", "demo");
        // Follows the activity that the login started, which must be MenuActivity.
        return AppStarter.next(login, MenuActivity.class);
    }

    @Test
    public void demoLoginReachesMenuActivity() {
        MenuActivity menu = demoLogin();
        // Prints the visible texts to the test output to help when an assertion below fails.
        System.out.println("== MenuActivity\n" + AppStarter.visibleTexts(menu));

        assertTrue(AppSettings.isDemoMode(menu));
        assertTrue(AppStarter.visibleTexts(menu).contains("Consultas"));
        // a demo session has no device profile yet: the profile screen is opened on top
        assertEquals(PerfilActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuButtonsAndOptionsDoTheirWork() {
        MenuActivity menu = demoLogin();
        // Drains the PerfilActivity start from demo login, so later getNextStartedActivity calls
        // see only what the buttons start.
        shadowOf(menu).getNextStartedActivity();

        // a long press on Novos Pedidos scans the table; letting go does not also start the typed entry
        View newOrders = menu.findViewById(R.id.btnMenuNovosPedidos);
        // The down and up events share this downTime, so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        newOrders.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idles 100 ms past the long-press timeout so the long-press callback has fired before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        newOrders.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder started = new StringBuilder();
        // Drains every started intent into one string, so the checks below see all of them
        // whatever their order.
        for (Intent next; (next = shadowOf(menu).getNextStartedActivity()) != null; ) started.append(next).append('\n');
        // Matches "SCAN" anywhere in the intents' text, for example in an action name.
        assertTrue(started.toString(), started.toString().contains("SCAN"));
        assertFalse(started.toString(), started.toString().contains(CheckAtendimentoActivity.class.getSimpleName()));

        menu.findViewById(R.id.btnMenuConsultas).performClick();
        assertEquals(ConsultasActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // In demo mode, closing attendance gives a toast and starts nothing.
        menu.findViewById(R.id.btnMenuCloseAttendance).performClick();
        assertEquals("Não disponível no modo de demonstração", ShadowToast.getTextOfLatestToast());

        shadowOf(menu).clickMenuItem(R.id.menumenu_Sobre);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sobre o SS Restô Android", shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().contains("Versão: 1.0"));

        shadowOf(menu).clickMenuItem(R.id.menumenu_EfetuarCarga);
        // The load asks for confirmation first; its positive button starts CargaDeCardapio once
        // the looper is idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CargaDeCardapio.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Locking is enabled in settings before the Bloqueio item is used.
        AppSettings.setAceitaBloqueio(menu, true);
        shadowOf(menu).clickMenuItem(R.id.menumenu_Bloqueio);
        assertTrue(AppSettings.isBloqueado(menu));
        // While locked, Sair shows "Operação bloqueada" instead of its confirmation.
        menu.findViewById(R.id.btnMenuSair).performClick();
        assertEquals("Operação bloqueada", ShadowToast.getTextOfLatestToast());

        // the demo's own password lifts it, and Sair asks again
        shadowOf(menu).clickMenuItem(R.id.menumenu_Bloqueio);
        HomeSession.answerPrompt("demo");
        assertEquals("desbloqueado", ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.btnMenuSair).performClick();
        assertEquals("Confirma a saida do sistema?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bloqueioIsLiftedByTheWaitersPassword() {
        // Uses waiter 3 with password 2222; the wrong and right passwords below are checked
        // against it.
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        AppSettings.setAceitaBloqueio(HomeSession.context(), true);
        // Built without an explicit intent, straight after the login and setting are stored.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(menu).clickMenuItem(R.id.menumenu_Bloqueio);
        assertTrue(AppSettings.isBloqueado(menu));

        shadowOf(menu).clickMenuItem(R.id.menumenu_Bloqueio);
        // A wrong password leaves the menu locked, so the Bloqueio item is clicked again to get a
        // fresh prompt.
        HomeSession.answerPrompt("1111");
        assertEquals("Senha inválida", ShadowToast.getTextOfLatestToast());
        shadowOf(menu).clickMenuItem(R.id.menumenu_Bloqueio);
        HomeSession.answerPrompt("2222");
        assertEquals("desbloqueado", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.isBloqueado(menu));
    }
}
