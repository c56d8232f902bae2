/*
 * Checks the two table grids against server state set up by busyTable5, which sends an order for
 * table 5 so that table counts as occupied. The waiter's grid is reached through the table check's
 * Buscar button and then filtered. The position grid is built directly and is examined through its
 * adapter, a tap, a long press and the menu that the long press offers. position() maps a table
 * number to its adapter index, so the assertions do not depend on the order of the grid.
 */
package net.norterel.restotablet.orders;

import static net.norterel.restotablet.orders.OrderSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Atendimento;
import net.norterel.restotablet.tasks.AtendimentosDoGarconActivity;
import net.norterel.restotablet.tasks.CheckAtendimentoActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;
import net.norterel.restotablet.tasks.PosicaoAtendimentosActivity;

/** Job 6: the tables grids, the waiter's (from the table check's Buscar) and all tables' position. */
@RunWith(RobolectricTestRunner.class)
public class TablesGridTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    /** Table 5 gets an order from the order screen, so it is busy on the server. */
    private static void busyTable5() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        NovosPedidos2Activity order = OrderSession.orderScreen("5");
        OrderSession.saveItem(order, "1", "1");
        press(order, R.id.novospedidos2activity_btnEnviar);
        // Waiting for the success status makes sure the server holds the order before any grid
        // reads it.
        AppStarter.waitUntil(() -> OrderSession.status(order).startsWith("Sucesso no envio"));
    }

    /**
     * Linear scan comparing each adapter item's Atendimento id with the table number; returns the
     * first matching index, or -1 when the table is absent, as table 20 is in the waiter's grid.
     */
    private static int position(GridView grid, int table) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Atendimento) grid.getAdapter().getItem(i)).getId() == table) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void waitersGridFiltersBusyTablesAndOpensTheTappedOne() {
        busyTable5();
        CheckAtendimentoActivity check = OrderSession.checkScreen();
        press(check, R.id.btnBuscar);
        AtendimentosDoGarconActivity tables = AppStarter.next(check, AtendimentosDoGarconActivity.class);
        GridView grid = tables.findViewById(R.id.grid);
        assertTrue(position(grid, 12) >= 0);
        assertEquals(-1, position(grid, 20)); // reserved to another waiter

        ((Spinner) tables.findViewById(R.id.spinnerFiltro)).setSelection(1); // Ocupados
        // Runs the pending selection callback so the grid reloads under the Ocupados filter;
        // afterwards only table 5, the busy one, remains at index 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(0, position(grid, 5));

        // Clicking cell 0 starts the check screen with the table number as the ATENDIMENTO extra.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent tapped = shadowOf(tables).getNextStartedActivity();
        assertEquals("5", tapped.getStringExtra("ATENDIMENTO"));
        // the grid also opens a table when a cell gets selected (its OnItemSelectedListener)
        while (shadowOf(tables).getNextStartedActivity() != null) {
            continue;
        }
        // Robolectric does not start the tapped intent, so it is replayed into a fresh check
        // screen; with the ATENDIMENTO extra that screen checks table 5 without keypad input and
        // moves on to the order screen.
        CheckAtendimentoActivity again = Robolectric.buildActivity(CheckAtendimentoActivity.class, tapped).setup().get();
        OrderSession.awaitNextScreen(again);
        NovosPedidos2Activity order = AppStarter.next(again, NovosPedidos2Activity.class);
        assertTrue(AppStarter.visibleTexts(order).contains("Atendimento: 5"));
    }

    @Test
    public void positionGridShowsEveryTableAndItsState() {
        busyTable5();
        PosicaoAtendimentosActivity tables = Robolectric.buildActivity(PosicaoAtendimentosActivity.class,
                new Intent(OrderSession.context(), PosicaoAtendimentosActivity.class)).setup().get();
        GridView grid = tables.findViewById(R.id.grid);
        // In the position grid, table 20 appears even though it belongs to another waiter, and its
        // Atendimento reports not available.
        int reserved = position(grid, 20);
        assertTrue(reserved >= 0);
        assertFalse(((Atendimento) grid.getAdapter().getItem(reserved)).isDisponivel());

        // A short tap on table 5 opens an information dialog; it is dismissed so that the long
        // press's menu becomes the latest dialog.
        grid.performItemClick(null, position(grid, 5), 0);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(info).getMessage()).startsWith("Atendimento: 5\n"));
        info.dismiss();

        // long press: a table open for less than a minute counts as free, offered "Fazer Pedidos" only
        grid.getChildAt(position(grid, 5)).performLongClick();
        // Idles the looper so the long press has finished its work before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, menu.getListView().getAdapter().getCount());
        assertEquals("Fazer Pedidos", String.valueOf(menu.getListView().getAdapter().getItem(0)));
        shadowOf(menu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(tables).getNextStartedActivity();
        assertEquals(CheckAtendimentoActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("5", check.getStringExtra("ATENDIMENTO"));
    }
}
