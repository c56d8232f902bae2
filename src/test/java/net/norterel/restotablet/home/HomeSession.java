package net.norterel.restotablet.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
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

    /** Every button of the shown boom menu is wholly on screen, with its whole label below its icon. */
    static void assertBoomButtonsReadable(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle(); // lays the menu out
        View screen = main.getWindow().getDecorView();
        Deque<View> views = new ArrayDeque<>(Collections.singleton(screen));
        int buttons = 0;
        while (!views.isEmpty()) {
            View view = views.pop();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.push(((ViewGroup) view).getChildAt(i));
                }
            } else if (view instanceof Button && view.getParent() instanceof GridLayout) {
                Button button = (Button) view;
                int[] at = new int[2];
                button.getLocationOnScreen(at);
                assertTrue(button.getText() + " off screen", at[0] >= 0 && at[0] + button.getWidth() <= screen.getWidth());
                assertTrue(button.getText() + " under its icon", button.getLayout().getHeight()
                        <= button.getHeight() - button.getExtendedPaddingTop() - button.getExtendedPaddingBottom());
                buttons++;
            }
        }
        assertTrue(buttons > 0);
    }
}
