/*
 * Moves one sent item between tables on TransferirActivityV14 against the BackOffice rule's
 * server. Products 1 and 3 are sent to table 5, the screen opens on table 5, and AGUA MINERAL is
 * selected with 7 typed as the target. Transfer is then pressed, a memo picked and the transfer
 * authorized as user 2. The server's order pages for both tables are then read.
 */
package net.norterel.restotablet.sent;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import static net.norterel.restotablet.sent.SentOrders.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.tasks.TransferirActivityV14;
import net.norterel.restotablet.tasks.adapter.AttendanceRecyclerViewAdapter.AttendanceAction;

/** Job: move sent items to another table (TransferirActivityV14), with the TRANSFERENCIA permission. */
@RunWith(RobolectricTestRunner.class)
public class TransferSentItemsTest {

    @Rule
    public final BackOffice server = new BackOffice();

    @Test
    public void movesOneItemToAnotherTable() throws Exception {
        DeviceLogin.loginWithProfile(1, "admin", "1234", DeviceProfile.WAITER);
        sendOrder(5, 1, 3);
        Intent intent = AttendanceAction.TRANSFER_ORDER.createIntent(context())
                .putExtra(BundleKey.ATENDIMENTO.name(), "5");
        TransferirActivityV14 screen = Robolectric.buildActivity(TransferirActivityV14.class, intent).setup().get();
        View list = screen.findViewById(R.id.list);
        // The rows load after setup, so the test waits for the item before clicking it.
        AppStarter.waitUntil("the table's orders", () -> AppStarter.visibleTexts(list).contains("AGUA MINERAL"));

        clickText(list, "AGUA MINERAL");
        ((EditText) screen.findViewById(R.id.tableTarget)).setText("7");
        screen.findViewById(R.id.btnTransfer).performClick();
        pickMemo("LANCADO ERRADO");
        // User 2, not the admin, authorizes here, so the test depends on that server user being
        // allowed to transfer.
        logIn(2, "1111");

        AppStarter.waitUntil("the transfer", screen::isFinishing);
        assertEquals("Transferência realizada com sucesso.", ShadowToast.getTextOfLatestToast());
        // Both tables are read from the server, so the check covers removal at the source as well
        // as arrival at the target.
        String from = BackOffice.httpGet("/pedidos.asp?und=1&atd=5");
        String to = BackOffice.httpGet("/pedidos.asp?und=1&atd=7");
        assertTrue(from, from.contains("COCA COLA LATA") && !from.contains("AGUA MINERAL"));
        assertTrue(to, to.contains("AGUA MINERAL"));
        // Only the selected line may move; the other line must stay on table 5.
        assertFalse(to, to.contains("COCA COLA LATA"));
    }
}
