package net.norterel.restotablet.closing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.api.OrderApi;
import app.api.RestaurantApi;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.InterfaceObj;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.reports.EncerrarVendaActivity;
import net.norterel.restotablet.reports.EncerrarVendaBalcaoActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;

/** Shared steps of the sale-closing tests: orders sent to a table, the sale screen, the payment dialogs. */
final class SaleDesk {

    private SaleDesk() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** One unit of each product sent to the table, as the order screen sends it (OrderApi). */
    static void sendOrder(int table, int... products) {
        sendOrder(table, null, products);
    }

    /** The same, for a sub-attendance (a guest's tag) of the table. */
    static void sendOrder(int table, String sub, int... products) {
        List<Pedido> pedidos = new ArrayList<>();
        for (int product : products) {
            Pedido p = new Pedido();
            p.setUnidade(1);
            p.setAtendimento(table);
            p.setGarcon(4);
            p.setProduto(new Produto(product, "", 0, false, false, 0, 1));
            p.setQuantidade(1);
            p.setSubAtendimento(sub);
            pedidos.add(p);
        }
        assertNotNull(OrderApi.getInstance().submitOrders(pedidos, false));
    }

    /** The table-sale screen as the table card's "close" action opens it; waits for the lock and the payment methods. */
    static EncerrarVendaActivity tableSale(int table, Perfil perfil, CaixaStatus status) {
        Intent intent = new Intent(context(), EncerrarVendaActivity.class)
                .putExtra(BundleKey.ATENDIMENTO.name(), String.valueOf(table))
                .putExtra(BundleKey.PERFIL.name(), perfil)
                .putExtra(BundleKey.CAIXA_STATUS.name(), status);
        EncerrarVendaActivity screen = Robolectric.buildActivity(EncerrarVendaActivity.class, intent).setup().get();
        AppStarter.waitUntil(() -> !ShadowDialog.getShownDialogs().isEmpty() && !anyProgressShowing());
        return screen;
    }

    private static final int[] DIGITS = {R.id.novospedidos2activity_btn0, R.id.novospedidos2activity_btn1,
            R.id.novospedidos2activity_btn2, R.id.novospedidos2activity_btn3, R.id.novospedidos2activity_btn4,
            R.id.novospedidos2activity_btn5, R.id.novospedidos2activity_btn6, R.id.novospedidos2activity_btn7,
            R.id.novospedidos2activity_btn8, R.id.novospedidos2activity_btn9};

    private static void key(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) press(screen, DIGITS[digit - '0']);
    }

    private static void press(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A counter sale as the home screen starts it (order screen with VENDA_BALCAO): each product
     * code and quantity keyed and saved, then sent; returns the counter closing screen it opens.
     */
    static EncerrarVendaBalcaoActivity counterSale(String... codesAndQuantities) {
        Intent intent = new Intent(context(), NovosPedidos2Activity.class).putExtra(BundleKey.VENDA_BALCAO.name(), true);
        NovosPedidos2Activity order = Robolectric.buildActivity(NovosPedidos2Activity.class, intent).setup().get();
        for (int i = 0; i < codesAndQuantities.length; i += 2) {
            key(order, codesAndQuantities[i]);
            press(order, R.id.novospedidos2activity_btnEnter);
            key(order, codesAndQuantities[i + 1]);
            press(order, R.id.novospedidos2activity_btnEnter);
            answer(DialogInterface.BUTTON_POSITIVE);   // "Salvar o pedido?"
        }
        press(order, R.id.novospedidos2activity_btnEnviar);
        AppStarter.waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        EncerrarVendaBalcaoActivity sale = AppStarter.next(order, EncerrarVendaBalcaoActivity.class);
        AppStarter.waitUntil(() -> !anyProgressShowing());
        return sale;
    }

    static boolean anyProgressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    /** Waits for the background work to end, then returns the last shown dialog still showing. */
    static Dialog latest() {
        AppStarter.waitUntil(() -> !anyProgressShowing() && showing() != null);
        return showing();
    }

    private static Dialog showing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** In the payment dialog on top: picks the method, types the amount, confirms. */
    static void pay(String method, String amount) {
        Dialog dialog = latest();
        Spinner methods = dialog.findViewById(R.id.spinnerPaymentTypes);
        for (int i = 0; i < methods.getCount(); i++) {
            if (method.equals(((InterfaceObj) methods.getItemAtPosition(i)).describe())) methods.setSelection(i);
        }
        ((EditText) dialog.findViewById(R.id.inputAmountToPay)).setText(amount);
        dialog.findViewById(R.id.btnConfirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** In the standalone card dialog on top: types NSU and authorisation code, confirms (or cancels). */
    static void card(String nsu, String authorisation, boolean confirm) {
        Dialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.inputNSU)).setText(nsu);
        ((EditText) dialog.findViewById(R.id.inputAuthCode)).setText(authorisation);
        dialog.findViewById(confirm ? R.id.btnConfirm : R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** What the server's bill of the table says is left to pay. */
    static double balance(int table) {
        try {
            return RestaurantApi.getInstance().getAccountBill(1, table, null).get(0).getTotalAPagar();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message of the alert on top. */
    static String message() {
        return String.valueOf(shadowOf((AlertDialog) latest()).getMessage());
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert on top. */
    static void answer(int which) {
        ((AlertDialog) latest()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
