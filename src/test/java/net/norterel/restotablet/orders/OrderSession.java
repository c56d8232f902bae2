package net.norterel.restotablet.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.printer.TextFilePrinter;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.PrinterOutput;
import net.norterel.restotablet.R;
import net.norterel.restotablet.tasks.CheckAtendimentoActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;
import net.norterel.restotablet.tasks.PedidoComposicaoActivity;
import net.norterel.restotablet.tasks.PedidoComposicao_Montagem;
import net.norterel.restotablet.tasks.PedidosListarActivity;

/** The table check and order screens, and the clicks and dialog answers the order tests share. */
final class OrderSession {

    private OrderSession() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The table check screen, started by its intent as the home screen starts it. */
    static CheckAtendimentoActivity checkScreen() {
        return Robolectric.buildActivity(CheckAtendimentoActivity.class,
                new Intent(context(), CheckAtendimentoActivity.class)).setup().get();
    }

    /** Clicks the views with these ids in turn, running the main looper after each. */
    static void press(Activity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Keys a table number on the check screen's keypad and confirms it. */
    static void checkTable(CheckAtendimentoActivity check, String table) {
        for (char digit : table.toCharArray()) {
            press(check, KEYS[digit - '0']);
        }
        press(check, R.id.btnCheckAtendConfirmar);
    }

    static final int[] KEYS = {R.id.btnCheckAtend_0, R.id.btnCheckAtend_1, R.id.btnCheckAtend_2, R.id.btnCheckAtend_3,
            R.id.btnCheckAtend_4, R.id.btnCheckAtend_5, R.id.btnCheckAtend_6, R.id.btnCheckAtend_7,
            R.id.btnCheckAtend_8, R.id.btnCheckAtend_9};

    static final int[] DIGITS = {R.id.novospedidos2activity_btn0, R.id.novospedidos2activity_btn1,
            R.id.novospedidos2activity_btn2, R.id.novospedidos2activity_btn3, R.id.novospedidos2activity_btn4,
            R.id.novospedidos2activity_btn5, R.id.novospedidos2activity_btn6, R.id.novospedidos2activity_btn7,
            R.id.novospedidos2activity_btn8, R.id.novospedidos2activity_btn9};

    private static ActivityController<NovosPedidos2Activity> orderController;

    /** The order screen of a table, opened through the table check. */
    static NovosPedidos2Activity orderScreen(String table) {
        CheckAtendimentoActivity check = checkScreen();
        checkTable(check, table);
        awaitNextScreen(check);
        Intent started = shadowOf(check).getNextStartedActivity();
        assertEquals(NovosPedidos2Activity.class.getName(), started.getComponent().getClassName());
        orderController = Robolectric.buildActivity(NovosPedidos2Activity.class, started).setup();
        return orderController.get();
    }

    /** Closes the order screen (it keeps its entry state in statics until it is destroyed). */
    static void closeOrderScreen() {
        orderController.get().finish();
        orderController.pause().stop().destroy();
    }

    /** Keys a product code, Enter, and a quantity on the order screen's keypad. */
    static void key(NovosPedidos2Activity order, String code, String quantity) {
        for (char digit : code.toCharArray()) {
            press(order, DIGITS[digit - '0']);
        }
        press(order, R.id.novospedidos2activity_btnEnter);
        for (char digit : quantity.toCharArray()) {
            press(order, DIGITS[digit - '0']);
        }
    }

    /** Keys a simple product and its quantity, Enter, and saves it. */
    static void saveItem(NovosPedidos2Activity order, String code, String quantity) {
        key(order, code, quantity);
        press(order, R.id.novospedidos2activity_btnEnter);
        assertTrue(confirmSave(order).startsWith("Pedido adicionado!"));
    }

    /** The pending orders list, opened by the order screen's Editar. */
    static PedidosListarActivity pendingList(NovosPedidos2Activity order) {
        press(order, R.id.novospedidos2activity_btnEditar);
        return Robolectric.buildActivity(PedidosListarActivity.class, shadowOf(order).getNextStartedActivity())
                .setup().get();
    }

    /** "Sim" to "Salvar o pedido?", then the status the screen shows. */
    static String confirmSave(NovosPedidos2Activity order) {
        answer(DialogInterface.BUTTON_POSITIVE);
        return status(order);
    }

    static String status(NovosPedidos2Activity order) {
        return ((TextView) order.findViewById(R.id.novospedidos2activity_lbStatus)).getText().toString();
    }

    /** The text of the device printer (stand-in) once it holds this many finished jobs (up to 10 s). */
    static String printed(int jobs) {
        return PrinterOutput.awaitJobs(TextFilePrinter.getOutputFile(context()), jobs);
    }

    /** "Detalhes" on the order screen: the composition tabs it starts for a result. */
    static PedidoComposicaoActivity compositionTabs(NovosPedidos2Activity order) {
        press(order, R.id.novospedidos2activity_btnDetalhesPedido);
        return Robolectric.buildActivity(PedidoComposicaoActivity.class, shadowOf(order).getNextStartedActivity())
                .setup().get();
    }

    /** Hands the result a finished screen set back to the order screen that started it, as Android does. */
    static void returnResult(NovosPedidos2Activity order, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(order).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Detalhes, one of each of the first two parts on the Montagem tab, Confirma, back on the order screen. */
    static void composeFirstTwoParts(NovosPedidos2Activity order) {
        PedidoComposicaoActivity tabs = compositionTabs(order);
        PedidoComposicao_Montagem montagem = tab(tabs, "Montagem", PedidoComposicao_Montagem.class);
        ListView parts = montagem.findViewById(android.R.id.list);
        parts.getChildAt(0).findViewById(R.id.btnPedCompAdIt_Mais).performClick();
        parts.getChildAt(1).findViewById(R.id.btnPedCompAdIt_Mais).performClick();
        press(montagem, R.id.btnPedCompMon_Confirma);
        returnResult(order, tabs);
    }

    /** The activity of a composition tab, started from the intent the tab holds (see TabHostInLayout). */
    static <T extends Activity> T tab(PedidoComposicaoActivity tabs, String tag, Class<T> type) {
        TabHost host = tabs.findViewById(android.R.id.tabhost);
        Intent content = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
        return Robolectric.buildActivity(type, content).setup().get();
    }

    /** Waits (up to 10 s) until the screen started another one, after its background lookups. */
    static void awaitNextScreen(Activity screen) {
        AppStarter.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    /** Types into the latest dialog's text field and presses its Ok. */
    static void typeInDialog(String text) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        AppStarter.firstView(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses the button of the latest dialog that shows this text. */
    static void answerButton(String text) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (text.contentEquals(dialog.getButton(which).getText())) {
                answer(which);
                return;
            }
        }
        fail("no button " + text);
    }

    /** Presses a button of the latest dialog (BUTTON_POSITIVE / BUTTON_NEGATIVE). */
    static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        Button button = ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
