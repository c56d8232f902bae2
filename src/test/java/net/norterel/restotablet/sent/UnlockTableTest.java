/*
 * Checks that a table blocked once its bill is printed takes orders again after it is unlocked
 * from the home menu. Product 1 is sent to table 5 and the bill requested, and a refused follow-up
 * order confirms the block before the unlock dialog is filled and confirmed.
 */
package net.norterel.restotablet.sent;

import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import static net.norterel.restotablet.sent.SentOrders.*;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.norterel.restotablet.MainActivity;
import net.norterel.restotablet.MenuLoad;
import net.norterel.restotablet.R;

/** Job: unlock a table blocked by its printed bill, from the home screen's "Desbloquear Atendimento". */
@RunWith(RobolectricTestRunner.class)
public class UnlockTableTest {

    @Rule
    public final BackOffice server = new BackOffice();

    @Test
    public void unlocksTableAfterItsBill() throws Exception {
        DeviceLogin.loginWithProfile(1, "admin", "1234", DeviceProfile.WAITER);
        MenuLoad.fromServer();
        sendOrder(5, 1);
        requestBill("5", 1, 0);
        // send returns the server's refusal message, and that message must mention "conta
        // impressa" to prove the table is blocked.
        assertTrue(send(5, 3).contains("conta impressa"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        home.findViewById(R.id.boomMainMenu).performClick();
        clickText(home.getWindow().getDecorView(), "Desbloquear Atendimento");
        pickMemo("CLIENTE DESISTIU");
        Dialog unlock = dialogShowing("Desbloquear Atendimento");
        ((EditText) unlock.findViewById(R.id.serviceNum)).setText("5");
        ((EditText) unlock.findViewById(R.id.password)).setText("1234");
        unlock.findViewById(R.id.btnConfirm).performClick();

        dialogShowing("Atendimento desbloqueado com sucesso.");
        // sendOrder asserts there is no refusal, so passing here shows the unlock took effect.
        sendOrder(5, 3);
    }
}
