package net.norterel.restotablet.home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import app.api.OrderApi;
import app.database.ProductDao;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.MainActivity;
import net.norterel.restotablet.mvc.model.Pedido;

/** Orders sent to tables and the home screen (MainActivity) as the home tests start it. */
final class HomeSession {

    private HomeSession() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A waiter sends one item of product 1 to a table, through the app's order API. */
    static void order(int table, int waiter) {
        ProductDao products = new ProductDao(context());
        Pedido pedido = new Pedido();
        pedido.setUnidade(1);
        pedido.setAtendimento(table);
        pedido.setGarcon(waiter);
        pedido.setProduto(products.findProductByIdInt(1));
        pedido.setQuantidade(1);
        List<Pedido> pedidos = Collections.singletonList(pedido);
        assertNotNull(OrderApi.getInstance().submitOrders(pedidos, true));
    }

    /** MainActivity started by its intent, as LoginActivity starts it, once its first list arrived. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class)).setup().get();
        AppStarter.waitUntil(() -> main.findViewById(net.norterel.restotablet.R.id.progressBarLoadAttendance)
                .getVisibility() == View.GONE);
        return main;
    }

    /** Types the text into the latest prompt's field and presses its confirm button. */
    static void answerPrompt(String text) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        AppStarter.firstView(prompt.getWindow().getDecorView(), EditText.class).setText(text);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
