/*
 * With the customer-search setting on, checking a table leads to ClienteBuscarActivity before the
 * order screen. The test logs in a waiter, checks table 7 and searches twice: an unknown name
 * shows a count of zero, and a partial lower-case name finds one customer with name, count and
 * CPF. Confirming moves on to NovosPedidos2Activity and keeps the chosen customer as the current
 * one in AppSettings.
 */
package net.norterel.restotablet.orders;

import static net.norterel.restotablet.orders.OrderSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;
import net.norterel.restotablet.tasks.CheckAtendimentoActivity;
import net.norterel.restotablet.tasks.ClienteBuscarActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;

/** Job 6: with the customer search setting on, the checked table goes to the customer lookup first. */
@RunWith(RobolectricTestRunner.class)
public class CustomerLookupTest {

    /**
     * The rule provides the server the customer search asks.
     */
    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void customerNotFoundThenFoundIsKeptForTheOrder() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        // The setting has to be on before the table is checked, since it decides which screen
        // comes next.
        AppSettings.setPesquisarCliente(OrderSession.context(), true);
        CheckAtendimentoActivity check = OrderSession.checkScreen();
        OrderSession.checkTable(check, "7");
        // The check of the table answers asynchronously, so the test waits for the next screen
        // before it takes it.
        OrderSession.awaitNextScreen(check);
        ClienteBuscarActivity lookup = AppStarter.next(check, ClienteBuscarActivity.class);
        EditText search = lookup.findViewById(R.id.editClienteBuscarCliente);
        TextView found = lookup.findViewById(R.id.txtClienteBuscarDados);

        search.setText("NINGUEM");
        press(lookup, R.id.btnClienteBuscarConsultar);
        // No match shows a count of zero in parentheses.
        assertTrue(found.getText().toString(), found.getText().toString().contains(" (0)"));

        search.setText("souza");
        press(lookup, R.id.btnClienteBuscarConsultar);
        // The lower-case part "souza" matches the customer name "ANA SOUZA", and the count in
        // parentheses is 1.
        assertTrue(found.getText().toString(), found.getText().toString().startsWith("Cliente: ANA SOUZA (1)\nCPF: 52998224725"));

        press(lookup, R.id.btnClienteBuscarConfirmar);
        AppStarter.next(lookup, NovosPedidos2Activity.class);
        // The confirmed customer is stored as the current one, so the order screen can read it.
        assertEquals("ANA SOUZA", AppSettings.getClienteAtual(lookup).getNome());
    }
}
