package net.norterel.restotablet.background;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.R;
import net.norterel.restotablet.tasks.CheckAtendimentoActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;

/** The order screen of a table, opened through the table check, and an item saved on it. */
final class Waiter {

    private Waiter() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The table check screen (as the home screen opens it), the table keyed and confirmed, then the order screen it opens. */
    static NovosPedidos2Activity orderScreen(int table) {
        CheckAtendimentoActivity check = Robolectric.buildActivity(CheckAtendimentoActivity.class,
                new Intent(context(), CheckAtendimentoActivity.class)).setup().get();
        check.findViewById(R.id.editCheckAtendAtendimento).requestFocus();
        int[] keys = {R.id.btnCheckAtend_0, R.id.btnCheckAtend_1, R.id.btnCheckAtend_2, R.id.btnCheckAtend_3,
                R.id.btnCheckAtend_4, R.id.btnCheckAtend_5, R.id.btnCheckAtend_6, R.id.btnCheckAtend_7,
                R.id.btnCheckAtend_8, R.id.btnCheckAtend_9};
        for (char digit : String.valueOf(table).toCharArray()) {
            check.findViewById(keys[digit - '0']).performClick();
        }
        check.findViewById(R.id.btnCheckAtendConfirmar).performClick();
        AppStarter.waitUntil(() -> shadowOf(check).peekNextStartedActivity() != null);
        return AppStarter.next(check, NovosPedidos2Activity.class);
    }

    /** Keys product code, Enter, quantity 1, Enter on the order screen's keypad, and answers "Sim" to "Salvar o pedido?". */
    static void saveItem(NovosPedidos2Activity order, int product) {
        int[] digits = {R.id.novospedidos2activity_btn0, R.id.novospedidos2activity_btn1,
                R.id.novospedidos2activity_btn2, R.id.novospedidos2activity_btn3, R.id.novospedidos2activity_btn4,
                R.id.novospedidos2activity_btn5, R.id.novospedidos2activity_btn6, R.id.novospedidos2activity_btn7,
                R.id.novospedidos2activity_btn8, R.id.novospedidos2activity_btn9};
        for (char digit : (product + "E1E").toCharArray()) {
            order.findViewById(digit == 'E' ? R.id.novospedidos2activity_btnEnter : digits[digit - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
