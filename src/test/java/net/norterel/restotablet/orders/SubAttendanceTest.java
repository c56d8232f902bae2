/*
 * Drives one waiter session from login to the server: sub-attendances are switched on, the order
 * screen for table 8 is given the tag JOANA through its tag dialog, one item is sent, and the
 * BackOffice server is then queried over HTTP. The label text is the only check of the tag before
 * sending. The server queries check that the tag was recorded for table 8 and that the item is
 * filed under it and not under another tag. The dialog load and the send are awaited with
 * AppStarter.waitUntil rather than asserted at once.
 */
package net.norterel.restotablet.orders;

import static net.norterel.restotablet.orders.OrderSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;

/** Job 6: with sub-attendances on, the order screen's tag goes with its items to the server's table. */
@RunWith(RobolectricTestRunner.class)
public class SubAttendanceTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void taggedItemsAreSentUnderTheirSubAttendance() throws Exception {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        AppSettings.setSubAttendance(OrderSession.context(), true);
        NovosPedidos2Activity order = OrderSession.orderScreen("8");
        TextView label = order.findViewById(R.id.labelSubAttendance);
        assertEquals("Subatendimento: TODOS", label.getText().toString());

        press(order, R.id.labelSubAttendance);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Waits for the dialog to finish loading, which is signalled by its progress bar leaving
        // VISIBLE, so the typed name and the confirm click reach a ready dialog.
        AppStarter.waitUntil(() -> dialog.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.inputSubAttendanceTagName)).setText("JOANA");
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Subatendimento: JOANA", label.getText().toString());

        // The order needs an item before sending, or nothing would reach the server under the tag;
        // the reply read below names SUCO DE LARANJA for it.
        OrderSession.saveItem(order, "2", "1");
        press(order, R.id.novospedidos2activity_btnEnviar);
        AppStarter.waitUntil(() -> OrderSession.status(order).startsWith("Sucesso no envio"));
        // Three server checks: table 8's sub-attendance list holds JOANA, JOANA's orders hold the
        // juice, and the tag OUTRO holds none, which shows the item went under its tag and not
        // just to the table.
        assertTrue(BackOffice.httpGet("/sub-atendimentos.asp?und=1&atd=8").contains("JOANA"));
        String joana = BackOffice.httpGet("/pedidos.asp?und=1&atd=8&subatendimento=JOANA");
        assertTrue(joana, joana.contains("SUCO DE LARANJA"));
        assertFalse(BackOffice.httpGet("/pedidos.asp?und=1&atd=8&subatendimento=OUTRO").contains("SUCO"));
    }
}
