/*
 * Drives the order screen from a checked table or a counter sale through saving, listing and
 * sending items, then checks what was stored locally, what the back office holds and what was
 * printed. Composed items go through the composition tabs, whose activities are built from the tab
 * intents and whose results are handed back to the order screen before Sim saves. One test stores
 * a note in the database before opening the note dialog. Another turns on the waiter login and
 * tries a rejected password before an accepted one.
 */
package net.norterel.restotablet.orders;

import static net.norterel.restotablet.orders.OrderSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.database.ObservacaoDao;
import app.database.PedidoDao;
import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Observacao;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;
import net.norterel.restotablet.reports.EncerrarVendaBalcaoActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;
import net.norterel.restotablet.tasks.PedidoComposicaoActivity;
import net.norterel.restotablet.tasks.PedidoComposicao_Adicional;
import net.norterel.restotablet.tasks.PedidoComposicao_Opcional;
import net.norterel.restotablet.tasks.PedidosListarActivity;

/**
 * Job 6: an order of two products, one composed (PedidoComposicaoActivity tabs) and one with a note,
 * saved, listed, sent and then seen in the server's state for the table and on the production ticket;
 * a counter sale; the send behind the waiter's login when the setting asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostInLayout.class)
public class OrderTakingTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void composedAndNotedItemsAreSavedListedSentAndPrinted() throws Exception {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        // The production document setting makes the send also print the ticket that printed(1)
        // later reads.
        AppSettings.setPrintProductionDoc(OrderSession.context(), true);
        NovosPedidos2Activity order = OrderSession.orderScreen("5");

        OrderSession.key(order, "1", "2");
        // Observações opens a text dialog, and the typed note attaches to the item keyed above
        // before Enter saves it.
        press(order, R.id.novospedidos2activity_btnObservacoes);
        OrderSession.typeInDialog("SEM GELO");
        press(order, R.id.novospedidos2activity_btnEnter);
        assertTrue(OrderSession.confirmSave(order).startsWith("Pedido adicionado!"));

        // the grilled steak needs two parts: Detalhes opens the composition tabs
        OrderSession.key(order, "10", "1");
        // composeFirstTwoParts picks one each of the first two Montagem parts and returns the
        // result, which satisfies the product's two-part rule.
        OrderSession.composeFirstTwoParts(order);
        assertTrue(OrderSession.confirmSave(order).startsWith("Pedido adicionado!"));

        PedidoDao dao = new PedidoDao(order);
        List<Pedido> saved = dao.findAll();
        dao.finalize();
        // Rows come back in save order: the noted item first, then the composed one with its two
        // parts.
        assertEquals(2, saved.size());
        assertEquals("SEM GELO", saved.get(0).getObservacoes());
        assertEquals(2, saved.get(1).getListaMontagem().size());

        PedidosListarActivity pending = OrderSession.pendingList(order);
        String listed = AppStarter.visibleTexts(pending);
        assertTrue(listed.contains("OBS.: SEM GELO"));
        // The first two Montagem parts are ARROZ and FEIJAO, one of each.
        assertTrue(listed.contains("PARTES: 1 - ARROZ + 1 - FEIJAO"));
        pending.finish();

        press(order, R.id.novospedidos2activity_btnEnviar);
        AppStarter.waitUntil(() -> OrderSession.status(order).startsWith("Sucesso no envio"));
        // A successful send empties the local orders.
        assertEquals(0, Pedido.countPedidos());
        // httpGet reads the back office's order state for the table checked above, where both the
        // composed product and the note must appear.
        String table = BackOffice.httpGet("/pedidos.asp?und=1&atd=5");
        assertTrue(table.contains("PICANHA NA CHAPA") && table.contains("SEM GELO"));
        String ticket = OrderSession.printed(1);
        // The ticket text is the assertion message, so a failure shows what was printed.
        assertTrue(ticket, ticket.contains("PICANHA NA CHAPA") && ticket.contains("1x ARROZ") && ticket.contains("SEM GELO"));
    }

    @Test
    public void additionalWithItsOwnNoteReachesTheTicket() throws Exception {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        AppSettings.setPrintProductionDoc(OrderSession.context(), true);
        // With predefined notes on, the long press below opens a note dialog that lists stored
        // notes.
        AppSettings.setObservPredef(OrderSession.context(), true);
        NovosPedidos2Activity order = OrderSession.orderScreen("3");
        OrderSession.key(order, "20", "1");
        PedidoComposicaoActivity tabs = OrderSession.compositionTabs(order);
        PedidoComposicao_Adicional extras = OrderSession.tab(tabs, "Adicionais", PedidoComposicao_Adicional.class);
        // The first row of the Adicionais list is the bacon addition, and its tag is its
        // ProdutoComposicao.
        View bacon = extras.getListView().getChildAt(0);
        Observacao crispy = new Observacao();
        crispy.setId(9);
        crispy.setTexto("BEM CROCANTE");
        // The note is stored against the bacon's composition id before the long press, so the
        // dialog can offer it.
        crispy.setProdutoId(((ProdutoComposicao) bacon.getTag()).getId());
        ObservacaoDao notes = new ObservacaoDao(order);
        notes.insert(crispy);
        notes.finalize();
        // The + adds one bacon, and the long press opens the note dialog once the looper runs.
        bacon.findViewById(R.id.btnPedCompAdIt_Mais).performClick();
        bacon.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog note = ShadowDialog.getLatestDialog();
        // the item's own note and the general one are offered, not the steak's or the burger's
        assertEquals(2, ((RecyclerView) note.findViewById(R.id.listObservacoes)).getAdapter().getItemCount());
        EditText noteText = note.findViewById(R.id.inputObservacao);
        // The text field starts empty, and the typed note, not the stored one, is what reaches the
        // ticket as "(SEM SAL)".
        assertEquals("", noteText.getText().toString());
        noteText.setText("SEM SAL");
        note.findViewById(R.id.btnConfirm).performClick();
        // Confirma finishes the tabs with the addition and its note, and returnResult hands that
        // result to the order screen.
        press(extras, R.id.btnPedCompAd_Confirma);
        OrderSession.returnResult(order, tabs);
        assertTrue(OrderSession.confirmSave(order).startsWith("Pedido adicionado!"));

        press(order, R.id.novospedidos2activity_btnEnviar);
        // There is no status wait here because printed(1) itself waits for the ticket job.
        String ticket = OrderSession.printed(1);
        assertTrue(ticket, ticket.contains("HAMBURGUER DA CASA") && ticket.contains("1x BACON (SEM SAL)"));
    }

    @Test
    public void optionalChoiceCompletesTheItem() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        NovosPedidos2Activity order = OrderSession.orderScreen("3");
        OrderSession.key(order, "11", "1");
        press(order, R.id.novospedidos2activity_btnEnter);
        // Enter on product 11 is refused until one optional is chosen.
        assertEquals("Escolha 1 opcionais.", OrderSession.status(order));

        PedidoComposicaoActivity tabs = OrderSession.compositionTabs(order);
        PedidoComposicao_Opcional options = OrderSession.tab(tabs, "Opcionais", PedidoComposicao_Opcional.class);
        ListView list = options.getListView();
        // Each row whose sub-product id is 30 is clicked by its index, so the test does not depend
        // on the list order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ProdutoComposicao) list.getAdapter().getItem(i)).getSubProdutoId() == 30) {
                list.performItemClick(list.getChildAt(i), i, i); // ARROZ
            }
        }
        press(options, R.id.btnPedCompOpc_Confirma);
        OrderSession.returnResult(order, tabs);
        assertTrue(OrderSession.confirmSave(order).startsWith("Pedido adicionado!"));

        PedidoDao dao = new PedidoDao(order);
        List<Pedido> saved = dao.findAll();
        dao.finalize();
        // The saved item keeps the chosen optional's sub-product id.
        assertEquals(30, saved.get(0).getListaOpcional().get(0).getSubProdutoID());
    }

    @Test
    public void counterSaleGoesToTheCounterClosing() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        // as the home screen's counter sale starts it
        Intent counter = new Intent(OrderSession.context(), NovosPedidos2Activity.class)
                .putExtra(BundleKey.VENDA_BALCAO.name(), true);
        // The screen is built straight from this intent, without the table check, and shows the
        // counter heading.
        NovosPedidos2Activity order = Robolectric.buildActivity(NovosPedidos2Activity.class, counter).setup().get();
        assertTrue(AppStarter.visibleTexts(order).contains("Atendimento: Balcão"));
        OrderSession.saveItem(order, "1", "3");

        press(order, R.id.novospedidos2activity_btnEnviar);
        // For a counter sale, Enviar finishes the order screen, and once isFinishing holds, the
        // next started intent is the counter closing.
        AppStarter.waitUntil(order::isFinishing);
        Intent closing = shadowOf(order).getNextStartedActivity();
        assertEquals(EncerrarVendaBalcaoActivity.class.getName(), closing.getComponent().getClassName());
        // The closing receives the saved items as parcelable DTOs, and product 1 is COCA COLA
        // LATA.
        List<PedidoAtendimentoDTO> items = closing.getParcelableArrayListExtra(BundleKey.PEDIDO_ATENDIMENTO.name());
        assertEquals("COCA COLA LATA", items.get(0).getProdutoNome());
    }

    @Test
    public void sendAsksTheWaiterWhenTheSettingSays() throws Exception {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        // With this setting on, Enviar opens a waiter login dialog before anything is sent.
        AppSettings.setSolicitaUsuarioNoEnvio(OrderSession.context(), true);
        NovosPedidos2Activity order = OrderSession.orderScreen("9");
        OrderSession.saveItem(order, "3", "1");

        press(order, R.id.novospedidos2activity_btnEnviar);
        // A rejected password leaves the item stored and Enviar enabled, so the send can be tried
        // again.
        identify("JOAO", "9999");
        assertEquals("O garçom precisa autenticar para enviar os pedidos.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(1, Pedido.countPedidos());
        assertTrue(order.findViewById(R.id.novospedidos2activity_btnEnviar).isEnabled());

        press(order, R.id.novospedidos2activity_btnEnviar);
        // With an accepted password the send goes through, and the server's table state records
        // the waiter in its "Garcon" field.
        identify("JOAO", "1111");
        AppStarter.waitUntil(() -> OrderSession.status(order).startsWith("Sucesso no envio"));
        String table = BackOffice.httpGet("/pedidos.asp?und=1&atd=9");
        // AGUA MINERAL is product 3, saved above.
        assertTrue(table, table.contains("AGUA MINERAL") && table.contains("\"Garcon\":2"));
    }

    /** The waiter login dialog: picks the waiter, types the password, Confirmar. */
    private static void identify(String waiter, String password) {
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        Spinner waiters = AppStarter.firstView(login.getWindow().getDecorView(), Spinner.class);
        // Every match is selected in turn, so if several entries contain the name, the last one
        // stays selected.
        for (int i = 0; i < waiters.getCount(); i++) {
            if (String.valueOf(waiters.getAdapter().getItem(i)).contains(waiter)) {
                waiters.setSelection(i);
            }
        }
        // The looper runs so the spinner's selection is handled before the password and Confirmar.
        shadowOf(Looper.getMainLooper()).idle();
        AppStarter.firstView(login.getWindow().getDecorView(), EditText.class).setText(password);
        // answerButton looks for Confirmar among the dialog's positive and negative buttons and
        // fails the test if neither shows it.
        OrderSession.answerButton("Confirmar");
    }
}
