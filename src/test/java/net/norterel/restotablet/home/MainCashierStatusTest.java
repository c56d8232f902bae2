/*
 * Checks how MainActivity's home treats a cashier profile, depending on the cashier status it
 * fetches. Each test logs in as user 4 with the CASHIER profile and starts the home. It then waits
 * until AppSettings holds a CaixaStatus, which is what drives the opening prompt and the main menu
 * entries. openedCashierHome first opens a cashier through CashierDesk and clears the stored
 * status, so the home must fetch it again. Closing and opening from the menu share one sequence:
 * menu item, signIn on the latest user prompt, a wait for the next activity, and the result handed
 * back with receiveResult.
 */
package net.norterel.restotablet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.MainActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.cashier.CashierDesk;
import net.norterel.restotablet.fragment.AbrirCaixaActivity;
import net.norterel.restotablet.fragment.FecharCaixaActivity;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;

/** Job 5, home of a cashier profile: the cashier status from /caixa/status.asp decides prompts and menu. */
@RunWith(RobolectricTestRunner.class)
public class MainCashierStatusTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    private static String mainMenu(MainActivity main) {
        // Opens the main menu, reads every visible text, then clicks again to toggle the menu
        // back, so callers can open it themselves afterwards.
        main.findViewById(R.id.boomMainMenu).performClick();
        String texts = AppStarter.visibleTexts(main);
        main.findViewById(R.id.boomMainMenu).performClick();
        return texts;
    }

    @Test
    public void closedCashierAsksToOpenAndOffersOnlyOpening() {
        DeviceLogin.loginWithProfileAndMenu(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        MainActivity main = HomeSession.startMain();
        // The status arrives after the first list, so the test waits until AppSettings holds it.
        AppStarter.waitUntil(() -> AppSettings.getCashier(main) != null);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("O caixa está fechado.\nDeseja abrir o caixa agora?", shadowOf(ask).getMessage().toString());
        assertTrue(AppSettings.getCashier(main).isNotOpened());
        String menu = mainMenu(main);
        // Each label is matched with its trailing "\n", the separator visibleTexts puts after each
        // text, so only the end of a whole entry matches.
        assertTrue(menu, menu.contains("Novo Pedido\n") && menu.contains("Abrir Caixa\n"));
        assertFalse(menu, menu.contains("Imprimir a Conta") || menu.contains("Fechar Caixa"));
    }

    /** A cashier opened (through its screen) before the home starts; the home asks the server for the status. */
    private static MainActivity openedCashierHome(Perfil perfil) {
        Context ctx = HomeSession.context();
        // The opening amount is typed with a comma as the decimal separator, as on the cashier
        // screen.
        CashierDesk.openCashier(ctx, perfil, "100,00");
        // Clearing the stored status means the wait below passes only once the home has fetched
        // and stored a fresh status.
        AppSettings.clearCashier(ctx);
        MainActivity main = HomeSession.startMain();
        AppStarter.waitUntil(() -> AppSettings.getCashier(main) != null);
        return main;
    }

    @Test
    public void openCashierShowsSinceWhenAndOffersClosing() {
        MainActivity main = openedCashierHome(DeviceLogin.loginWithProfileAndMenu(4, "CAIXA", "3333", DeviceProfile.CASHIER));

        assertFalse(AppSettings.getCashier(main).isNotOpened());
        // The "Caixa aberto em " label appears some time after the status is stored, so it has its
        // own wait.
        AppStarter.waitUntil(() -> AppStarter.visibleTexts(main).contains("Caixa aberto em "));
        String menu = mainMenu(main);
        assertTrue(menu, menu.contains("Imprimir a Conta\n") && menu.contains("Encerrar Atendimento\n")
                && menu.contains("Fechar Caixa\n"));
        assertFalse(menu, menu.contains("Abrir Caixa"));
    }

    @Test
    public void profileSheetShowsAccountAndCashierSession() {
        MainActivity main = openedCashierHome(DeviceLogin.loginWithProfileAndMenu(4, "CAIXA", "3333", DeviceProfile.CASHIER));
        CaixaStatus status = AppSettings.getCashier(main);

        main.findViewById(R.id.boomOptionsMenu).performClick();
        // "Perfil" opens a submenu, and the sheet comes from its "Informações da Perfil/Sessão"
        // entry.
        AppStarter.clickButton(main, "Perfil");
        AppStarter.clickButton(main, "Informações da Perfil/Sessão");

        String texts = AppStarter.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts, texts.contains("Conta corrente: CAIXA 01\n"));
        // The session id is taken from the fetched status, so the sheet must show the same session
        // the home stored.
        assertTrue(texts, texts.contains("Sessão do caixa: " + status.getSessaoId() + "\n"));
        assertTrue(texts, texts.contains("Aberto há mais de 24 horas: Não\n"));
    }

    /** The user prompt (WaiterLoginDialog2) shown last: user code and password typed, confirmed. */
    private static void signIn(int userId, String password) {
        // Fields are found by id on the latest AlertDialog, so this must run right after the menu
        // item that shows the prompt.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.inputUserId)).setText(String.valueOf(userId));
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void closingFromHomeThenOpeningRenewsTheProfileFirst() {
        Perfil perfil = DeviceLogin.loginWithProfileAndMenu(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        MainActivity main = openedCashierHome(perfil);

        main.findViewById(R.id.boomMainMenu).performClick();
        AppStarter.clickButton(main, "Fechar Caixa");
        // User 1 with password 1234 confirms the closing; the closing screen then starts later,
        // hence the wait.
        signIn(1, "1234");
        // peekNextStartedActivity waits without consuming the intent, which is taken on the next
        // line.
        AppStarter.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent close = shadowOf(main).getNextStartedActivity();
        assertEquals(FecharCaixaActivity.class.getName(), close.getComponent().getClassName());
        FecharCaixaActivity closing = Robolectric.buildActivity(FecharCaixaActivity.class, close).setup().get();
        CashierDesk.fillCashierPages(closing, "100,00");
        AppStarter.waitUntil(closing::isFinishing);
        // Hands the closing screen's result back to the home, as the system would after
        // FecharCaixaActivity finishes.
        shadowOf(main).receiveResult(close, shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        String menu = mainMenu(main);
        assertTrue(menu, menu.contains("Abrir Caixa\n") && !menu.contains("Fechar Caixa"));
        main.findViewById(R.id.boomMainMenu).performClick();
        AppStarter.clickButton(main, "Abrir Caixa");
        signIn(1, "1234");
        AppStarter.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        // Before the opening screen starts, the home must have shown a ProgressDialog with
        // "renovando a conexão do perfil".
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
                && AppStarter.visibleTexts(d.getWindow().getDecorView()).contains("renovando a conexão do perfil")));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AbrirCaixaActivity.class.getName(), open.getComponent().getClassName());
        // The opening intent carries a Perfil whose connection id equals the one the home stored,
        // that is, the renewed profile.
        assertEquals(AppSettings.getPerfil(main).getConexaoId(),
                ((Perfil) open.getSerializableExtra(BundleKey.PERFIL.name())).getConexaoId());
    }
}
