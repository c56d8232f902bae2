/*
 * Checks three refusals by the order screen, each in a fresh waiter session on a checked table. A
 * composed product with only one of its two parts is refused, as is a whole-unit product keyed
 * with a fraction. A send is also refused while the waiter's lock is on. Each refusal is confirmed
 * by the status or dialog text, and either by the stored order count staying at zero or by the
 * send succeeding only after unlock.
 */
package net.norterel.restotablet.orders;

import static net.norterel.restotablet.orders.OrderSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;
import net.norterel.restotablet.tasks.PedidoComposicaoActivity;
import net.norterel.restotablet.tasks.PedidoComposicao_Montagem;

/**
 * Job 6, the rules an item must pass before it is saved: a complete composition, a whole quantity; and before
 * the items are sent: a screen locked by the waiter is unlocked by the waiter's password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostInLayout.class)
public class OrderRulesTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void incompleteCompositionIsNotSaved() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        NovosPedidos2Activity order = OrderSession.orderScreen("2");
        // Product 10 with quantity 1; the Enter below asks to save it, and the screen refuses
        // until two parts are composed.
        OrderSession.key(order, "10", "1");
        press(order, R.id.novospedidos2activity_btnEnter);
        assertEquals("Escolha 2 partes para compor o produto.", OrderSession.status(order));

        PedidoComposicaoActivity tabs = OrderSession.compositionTabs(order);
        PedidoComposicao_Montagem montagem = OrderSession.tab(tabs, "Montagem", PedidoComposicao_Montagem.class);
        ListView parts = montagem.findViewById(android.R.id.list);
        // Only the first part gets one +, so one of the two required parts is still unchosen.
        parts.getChildAt(0).findViewById(R.id.btnPedCompAdIt_Mais).performClick();
        press(montagem, R.id.btnPedCompMon_Confirma);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .contains("Montagem: Falta escolher 1 itens"));
        OrderSession.answerButton("Ok"); // continue anyway
        // Confirming despite the warning still ends the tabs, so their result reaches the order
        // screen, which keeps refusing the item.
        OrderSession.returnResult(order, tabs);

        assertEquals("Escolha 2 partes para compor o produto.", OrderSession.status(order));
        // No Pedido was stored, so the incomplete composition never reached the local orders.
        assertEquals(0, Pedido.countPedidos());
    }

    @Test
    public void wholeProductRefusesAFractionOfAUnit() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        NovosPedidos2Activity order = OrderSession.orderScreen("2");
        OrderSession.key(order, "1", "1");
        // After product 1 and quantity 1, the comma and digit 5 make the quantity a fraction, and
        // Enter asks to save.
        press(order, R.id.novospedidos2activity_btnVirgula, OrderSession.DIGITS[5], R.id.novospedidos2activity_btnEnter);

        // Answering Sim to the save prompt shows the refusal instead of "Pedido adicionado!".
        assertEquals("O produto não aceita valor fracionado", OrderSession.confirmSave(order));
        assertEquals(0, Pedido.countPedidos());
    }

    @Test
    public void lockedScreenSendsNothingUntilTheWaitersPasswordUnlocksIt() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        // Accepting the lock is switched on before the order screen is built.
        AppSettings.setAceitaBloqueio(OrderSession.context(), true);
        NovosPedidos2Activity order = OrderSession.orderScreen("2");
        OrderSession.saveItem(order, "1", "1");
        // The first menu click locks the screen, so the Enviar below only shows the lock status.
        shadowOf(order).clickMenuItem(R.id.novosPedidos2Menu_Bloqueio);
        press(order, R.id.novospedidos2activity_btnEnviar);
        assertEquals("Bloqueado para envio pelo atendente...", OrderSession.status(order));

        shadowOf(order).clickMenuItem(R.id.novosPedidos2Menu_Bloqueio);
        // A second click asks for a password, and one other than the login password leaves the
        // screen locked, as isBloqueado shows.
        OrderSession.typeInDialog("1111");
        assertTrue(AppSettings.isBloqueado(order));
        shadowOf(order).clickMenuItem(R.id.novosPedidos2Menu_Bloqueio);
        // The password used at login unlocks it, and the next Enviar reaches the server.
        OrderSession.typeInDialog("2222");
        assertEquals("Desbloqueado com sucesso!",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        press(order, R.id.novospedidos2activity_btnEnviar);
        // waitUntil polls because the status reports the send only after the click has returned.
        AppStarter.waitUntil(() -> OrderSession.status(order).startsWith("Sucesso no envio"));
    }
}
