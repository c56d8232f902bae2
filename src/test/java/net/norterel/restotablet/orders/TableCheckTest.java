/*
 * Exercises the table check screen, CheckAtendimentoActivity, in three cases: a keypad entry that
 * opens the order screen, a table reserved to another waiter, and a server that has been stopped.
 * Every test logs in as the same waiter before it builds the screen. Both refusal cases wait for
 * the message shown and then check that no next activity was started.
 */
package net.norterel.restotablet.orders;

import static net.norterel.restotablet.orders.OrderSession.KEYS;
import static net.norterel.restotablet.orders.OrderSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;
import net.norterel.restotablet.tasks.CheckAtendimentoActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;

/**
 * Job 6: the table check keypad opens a table for the order screen; another waiter's table is refused;
 * a server that does not answer is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class TableCheckTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void keypadOpensTheTableForOrders() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        // Turns on asking for a location, so the # key moves input on to a location field and the
        // order screen header shows both numbers.
        AppSettings.setPedidoInformarLocal(OrderSession.context(), true);
        CheckAtendimentoActivity check = OrderSession.checkScreen();
        // 5 9, * clears the table field, 5, # moves on to the location, 3, Confirmar
        press(check, KEYS[5], KEYS[9], R.id.btnCheckAtend_Ast, KEYS[5], R.id.btnCheckAtend_Sha, KEYS[3],
                R.id.btnCheckAtendConfirmar);

        // The check is answered by the server, so the test waits before it takes the started order
        // screen.
        OrderSession.awaitNextScreen(check);
        NovosPedidos2Activity order = AppStarter.next(check, NovosPedidos2Activity.class);
        assertTrue(AppStarter.visibleTexts(order).contains("Atend.: 5 / Local: 3"));
        // The typed 59 was cleared by *, so the table kept in settings is 5 and not 59.
        assertEquals(5, AppSettings.getAtendimentoAtual(order));
    }

    @Test
    public void anotherWaitersTableIsRefused() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        CheckAtendimentoActivity check = OrderSession.checkScreen();
        // Table 20 is held by another waiter on the server, as the refusal toast awaited below
        // shows.
        OrderSession.checkTable(check, "20");

        AppStarter.waitUntil(() -> "Este atendimento é exclusivo de outro garçom.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(check).peekNextStartedActivity());
    }

    @Test
    public void unreachableServerIsReported() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        CheckAtendimentoActivity check = OrderSession.checkScreen();
        // The rule's server is stopped only after login and screen setup, so only the table lookup
        // fails.
        backOffice.server().stop();
        OrderSession.checkTable(check, "5");

        AppStarter.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Não foi possível consultar o servidor."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(shadowOf(check).peekNextStartedActivity());
    }
}
