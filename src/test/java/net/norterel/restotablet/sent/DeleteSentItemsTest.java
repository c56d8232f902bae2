/*
 * Exercises deleting sent items on the ExcluirActivityV14 screen against the BackOffice rule's
 * server. Setup logs in as admin with a waiter profile, sends products 1 and 3 to table 5, opens
 * the screen with table 5 as the ATENDIMENTO extra, and waits until AGUA MINERAL is listed. Each
 * test selects that item, presses delete, picks a memo and answers the user dialog. Outcomes are
 * judged by the toast, whether the screen finishes, and the server's own order page for table 5.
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

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.tasks.ExcluirActivityV14;
import net.norterel.restotablet.tasks.adapter.AttendanceRecyclerViewAdapter.AttendanceAction;

/** Job: delete sent items of a table (ExcluirActivityV14), with the user's EXCLUIR permission. */
@RunWith(RobolectricTestRunner.class)
public class DeleteSentItemsTest {

    @Rule
    public final BackOffice server = new BackOffice();

    /**
     * Built fresh in setup before each test, so the two tests never share a screen state.
     */
    private ExcluirActivityV14 screen;

    @Before
    public void tableWithTwoItems() {
        DeviceLogin.loginWithProfile(1, "admin", "1234", DeviceProfile.WAITER);
        // Products 1 and 3 become the table's two lines, which the assertions name COCA COLA LATA
        // and AGUA MINERAL.
        sendOrder(5, 1, 3);
        // The intent comes from the attendance action for excluding orders, and carries the table
        // number as a string extra.
        Intent intent = AttendanceAction.EXCLUDE_ORDER.createIntent(context())
                .putExtra(BundleKey.ATENDIMENTO.name(), "5");
        screen = Robolectric.buildActivity(ExcluirActivityV14.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        // The list fills after setup; waiting for the item's text avoids clicking before the rows
        // exist.
        AppStarter.waitUntil("the table's orders", () -> AppStarter.visibleTexts(list).contains("AGUA MINERAL"));
    }

    /** Deleting one of two items: the server's table keeps only the other. */
    @Test
    public void deletesOneOfTwoItems() throws Exception {
        clickText(screen.findViewById(R.id.list), "AGUA MINERAL");
        screen.findViewById(R.id.btnExclude).performClick();
        pickMemo("LANCADO ERRADO");
        // User 1 with the admin password authorizes the deletion.
        logIn(1, "1234");

        AppStarter.waitUntil("the deletion", screen::isFinishing);
        assertEquals("Exclusão realizada com sucesso.", ShadowToast.getTextOfLatestToast());
        // The server's listing for unit 1, table 5 is checked instead of the screen, so the
        // assertion reflects what the server actually stored.
        String table = BackOffice.httpGet("/pedidos.asp?und=1&atd=5");
        assertTrue(table, table.contains("COCA COLA LATA"));
        assertFalse(table, table.contains("AGUA MINERAL"));
    }

    /** A waiter without EXCLUIR, and a wrong password, are refused: nothing is deleted. */
    @Test
    public void refusesUserWithoutPermissionOrWrongPassword() throws Exception {
        clickText(screen.findViewById(R.id.list), "AGUA MINERAL");
        screen.findViewById(R.id.btnExclude).performClick();
        pickMemo("LANCADO ERRADO");
        // User 3 gets the same "Usuário inválido." alert as a wrong password does, so both
        // refusals look alike to the user.
        logIn(3, "2222");
        answer("Usuário inválido.", DialogInterface.BUTTON_POSITIVE);

        // After a refusal the screen stays open with the item still selected, so only the button,
        // the memo and the login are repeated.
        screen.findViewById(R.id.btnExclude).performClick();
        pickMemo("CLIENTE DESISTIU");
        // This is the admin's id with a wrong password.
        logIn(1, "9999");
        answer("Usuário inválido.", DialogInterface.BUTTON_POSITIVE);

        // A code that is no user's, typed after the admin's, selects nobody.
        screen.findViewById(R.id.btnExclude).performClick();
        pickMemo("CLIENTE DESISTIU");
        // The login dialog is filled by hand instead of through logIn, so two user codes can be
        // typed one after the other.
        Dialog login = dialogShowing("Senha");
        ((EditText) login.findViewById(R.id.inputUserId)).setText("1");
        ((EditText) login.findViewById(R.id.inputUserId)).setText("19");
        ((EditText) login.findViewById(R.id.password)).setText("1234");
        // This refusal comes as a toast, unlike the alerts of the two earlier attempts.
        login.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Informe o usuário", ShadowToast.getTextOfLatestToast());

        // An open screen and both lines still on the server prove that none of the three attempts
        // deleted anything.
        assertFalse(screen.isFinishing());
        String table = BackOffice.httpGet("/pedidos.asp?und=1&atd=5");
        assertTrue(table, table.contains("COCA COLA LATA") && table.contains("AGUA MINERAL"));
    }
}
