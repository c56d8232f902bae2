/*
 * Works on items already saved on a checked table's order screen through the pending list the
 * screen's Editar opens. A removed row must leave both the list and the stored orders. An altered
 * item comes back into entry with its quantity, and when saved it replaces the stored row while
 * keeping its parts. A send made while the back office server is down keeps the items until a
 * retry answered Sim succeeds.
 */
package net.norterel.restotablet.orders;

import static net.norterel.restotablet.orders.OrderSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.database.PedidoDao;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;
import net.norterel.restotablet.tasks.PedidosListarActivity;

/** Job 6: the pending orders list (PedidosListarActivity): remove, alter, and a failed send and its retry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostInLayout.class)
public class PendingOrdersTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void removedItemLeavesTheList() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        NovosPedidos2Activity order = OrderSession.orderScreen("6");
        OrderSession.saveItem(order, "1", "1");
        OrderSession.saveItem(order, "3", "2");
        PedidosListarActivity pending = OrderSession.pendingList(order);

        ListView list = pending.getListView();
        // Row 1 is the second saved item, AGUA MINERAL, and it is the one the Remover menu acts
        // on.
        list.getChildAt(1).performClick();
        shadowOf(pending).clickMenuItem(R.id.pedidosListarRemover);
        shadowOf(Looper.getMainLooper()).idle();
        // Remover asks for confirmation, and Sim removes the row from the list and from the stored
        // orders.
        OrderSession.answerButton("Sim");

        String listed = AppStarter.visibleTexts(pending);
        assertTrue(listed, listed.contains("COCA COLA LATA"));
        assertFalse(listed, listed.contains("AGUA MINERAL"));
        PedidoDao dao = new PedidoDao(pending);
        List<Pedido> left = dao.findAll();
        dao.finalize();
        assertEquals(1, left.size());
        // The one row left is product 1, COCA COLA LATA.
        assertEquals(1, left.get(0).getProduto().getId());
    }

    @Test
    public void alteredItemKeepsItsCompositionAndIsStoredWithItsNewQuantity() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        NovosPedidos2Activity order = OrderSession.orderScreen("6");
        OrderSession.key(order, "10", "2");
        OrderSession.composeFirstTwoParts(order);
        assertTrue(OrderSession.confirmSave(order).startsWith("Pedido adicionado!"));
        PedidosListarActivity pending = OrderSession.pendingList(order);

        shadowOf(pending).clickMenuItem(R.id.pedidosListarAlterar);
        // Alterar finishes the list with a result, and once it is delivered, the order screen
        // restores the item into entry with its quantity 2.
        OrderSession.returnResult(order, pending);
        assertEquals("Alteração de pedido em andamento...", OrderSession.status(order));
        assertEquals("2", ((EditText) order.findViewById(R.id.novospedidos2activity_edQuantidade)).getText().toString());

        // One + turns 2 into 3, and Enter then Sim stores the change in place, leaving one row
        // with quantity 3.0 and the same two parts.
        press(order, R.id.novospedidos2activity_btnMais);
        press(order, R.id.novospedidos2activity_btnEnter);
        assertTrue(OrderSession.confirmSave(order).startsWith("Alterado com sucesso!"));
        PedidoDao dao = new PedidoDao(order);
        List<Pedido> left = dao.findAll();
        dao.finalize();
        assertEquals(1, left.size());
        assertEquals(3.0, left.get(0).getQuantidade(), 0.001);
        assertEquals(2, left.get(0).getListaMontagem().size());
        // The order screen keeps its entry state in statics until it is destroyed, so it is closed
        // after the alteration.
        OrderSession.closeOrderScreen();
    }

    @Test
    public void failedSendKeepsTheItemsUntilSimResendsThem() throws Exception {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        NovosPedidos2Activity order = OrderSession.orderScreen("6");
        OrderSession.saveItem(order, "1", "1");
        PedidosListarActivity pending = OrderSession.pendingList(order);

        // With the server stopped the send fails, and the list asks whether to retry.
        backOffice.server().stop();
        sendAndAwaitRetry(pending);
        // Não keeps the item stored.
        OrderSession.answerButton("Não");
        assertEquals(1, Pedido.countPedidos());

        sendAndAwaitRetry(pending);
        // The server is started before Sim, so the retry reaches it; the list then finishes and
        // the stored orders are empty.
        backOffice.server().start();
        OrderSession.answerButton("Sim");
        AppStarter.waitUntil(pending::isFinishing);
        assertEquals(0, Pedido.countPedidos());
        assertTrue(BackOffice.httpGet("/pedidos.asp?und=1&atd=6").contains("COCA COLA LATA"));
    }

    private static void sendAndAwaitRetry(PedidosListarActivity pending) {
        shadowOf(pending).clickMenuItem(R.id.pedidosListarEnviar);
        // The instanceof check guards the cast, and the wait ends only when the retry question is
        // showing, since the failed send reports after the menu click returns.
        AppStarter.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())
                        .endsWith("Deseja tentar novamente ?"));
    }
}
