package net.norterel.restotablet.sent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.api.OrderApi;
import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.model.response.AtendimentoDTOResponse;
import net.norterel.restotablet.tasks.SolicitarContaActivity;
import net.norterel.restotablet.tasks.adapter.AttendanceRecyclerViewAdapter.AttendanceAction;

/**
 * Shared steps of the sent-orders tests: an order sent to a table, the bill request, and the
 * dialogs of the sent-orders screens, all through the app's own code.
 */
final class SentOrders {

    private SentOrders() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** One order of one unit of each product to the table, sent as the order screen sends it. */
    static void sendOrder(int table, int... products) {
        assertNull(send(table, products));
    }

    /** Sends the order; the server's refusal message, or null when it took the order. */
    static String send(int table, int... products) {
        List<Pedido> pedidos = new ArrayList<>();
        for (int product : products) {
            Pedido p = new Pedido();
            p.setUnidade(AppSettings.getUnidade(context()));
            p.setAtendimento(table);
            p.setGarcon(AppSettings.getUsuarioId(context()));
            p.setProduto(new Produto(product, "", 0, false, false, 0, 1));
            p.setQuantidade(1);
            pedidos.add(p);
        }
        AtendimentoDTOResponse answer = OrderApi.getInstance().submitOrders(pedidos, true);
        assertNotNull(answer);
        return answer.hasError() ? answer.getErrorMessage() : null;
    }

    /**
     * The bill screen as the table tile opens it: men and women counted, "Imprimir a conta agora?"
     * answered yes, the printer the profile names (preselected) confirmed. Returns it once it closes.
     */
    static SolicitarContaActivity requestBill(String table, int men, int women) {
        AppSettings.setPrintSelectionMandatory(context(), true);
        Intent intent = AttendanceAction.REQUEST_PRINT_BILL.createIntent(context())
                .putExtra(BundleKey.ATENDIMENTO.name(), table);
        SolicitarContaActivity screen = Robolectric.buildActivity(SolicitarContaActivity.class, intent).setup().get();
        ((Spinner) screen.findViewById(R.id.spinnerSolicitarContaQdeHomens)).setSelection(men);
        ((Spinner) screen.findViewById(R.id.spinnerSolicitarContaQdeMulheres)).setSelection(women);
        screen.findViewById(R.id.btnSolicitarContaConfirmar).performClick();
        answer("Imprimir a conta agora?", DialogInterface.BUTTON_POSITIVE);
        dialogShowing("COZINHA").findViewById(R.id.btnConfirm).performClick();
        AppStarter.waitUntil("the bill request", screen::isFinishing);
        return screen;
    }

    /** The latest dialog once it is showing and shows the text. */
    static Dialog dialogShowing(String text) {
        AppStarter.waitUntil("a dialog showing " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && AppStarter.visibleTexts(d.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the alert showing the message. */
    static void answer(String message, int button) {
        ((AlertDialog) dialogShowing(message)).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Memo dialog: the memos loaded from the server, one picked, confirmed. */
    static void pickMemo(String memo) {
        Dialog memos = dialogShowing(memo);
        clickText(memos.getWindow().getDecorView(), memo);
        memos.findViewById(R.id.btnConfirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** User dialog: user code and password typed, confirmed. */
    static void logIn(int userId, String password) {
        Dialog login = dialogShowing("Senha");
        ((EditText) login.findViewById(R.id.inputUserId)).setText(String.valueOf(userId));
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnConfirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the innermost clickable view (list row, checkbox card) holding the text. */
    static void clickText(View root, String text) {
        View row = find(root, text, null);
        assertNotNull("nothing clickable shows " + text + " in\n" + AppStarter.visibleTexts(root), row);
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text, View clickable) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.isClickable()) clickable = view;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return clickable;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }
}
