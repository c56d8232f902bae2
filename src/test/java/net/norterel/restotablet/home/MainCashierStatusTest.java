package net.norterel.restotablet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.MainActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.cashier.CashierDesk;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;

/** Job 5, home of a cashier profile: the cashier status from /caixa/status.asp decides prompts and menu. */
@RunWith(RobolectricTestRunner.class)
public class MainCashierStatusTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    private static String mainMenu(MainActivity main) {
        main.findViewById(R.id.boomMainMenu).performClick();
        String texts = AppStarter.visibleTexts(main);
        main.findViewById(R.id.boomMainMenu).performClick();
        return texts;
    }

    @Test
    public void closedCashierAsksToOpenAndOffersOnlyOpening() {
        HomeSession.loggedIn(4, "CAIXA", "3333", true);
        MainActivity main = HomeSession.startMain();
        HomeSession.waitUntil(() -> AppSettings.getCashier(main) != null);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("O caixa está fechado.\nDeseja abrir o caixa agora?", shadowOf(ask).getMessage().toString());
        assertTrue(AppSettings.getCashier(main).isNotOpened());
        String menu = mainMenu(main);
        assertTrue(menu, menu.contains("Novo Pedido\n") && menu.contains("Abrir Caixa\n"));
        assertFalse(menu, menu.contains("Imprimir a Conta") || menu.contains("Fechar Caixa"));
    }

    /** A cashier opened (through its screen) before the home starts; the home asks the server for the status. */
    private static MainActivity openedCashierHome(Perfil perfil) {
        Context ctx = HomeSession.context();
        CashierDesk.openCashier(ctx, perfil, "100,00");
        AppSettings.clearCashier(ctx);
        MainActivity main = HomeSession.startMain();
        HomeSession.waitUntil(() -> AppSettings.getCashier(main) != null);
        return main;
    }

    @Test
    public void openCashierShowsSinceWhenAndOffersClosing() {
        MainActivity main = openedCashierHome(HomeSession.loggedIn(4, "CAIXA", "3333", true));

        assertFalse(AppSettings.getCashier(main).isNotOpened());
        HomeSession.waitUntil(() -> AppStarter.visibleTexts(main).contains("Caixa aberto em "));
        String menu = mainMenu(main);
        assertTrue(menu, menu.contains("Imprimir a Conta\n") && menu.contains("Encerrar Atendimento\n")
                && menu.contains("Fechar Caixa\n"));
        assertFalse(menu, menu.contains("Abrir Caixa"));
    }

    @Test
    public void profileSheetShowsAccountAndCashierSession() {
        MainActivity main = openedCashierHome(HomeSession.loggedIn(4, "CAIXA", "3333", true));
        CaixaStatus status = AppSettings.getCashier(main);

        main.findViewById(R.id.boomOptionsMenu).performClick();
        HomeSession.click(main, "Perfil");
        HomeSession.click(main, "Informações da Perfil/Sessão");

        String texts = HomeSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts, texts.contains("Conta corrente: CAIXA 01\n"));
        assertTrue(texts, texts.contains("Sessão do caixa: " + status.getSessaoId() + "\n"));
        assertTrue(texts, texts.contains("Aberto há mais de 24 horas: Não\n"));
    }
}
