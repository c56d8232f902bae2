package net.norterel.restotablet.reports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.api.OrderApi;
import app.database.ProductDao;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.ConsultasActivity;
import net.norterel.restotablet.MenuLoad;
import net.norterel.restotablet.mvc.model.Pedido;

/** Session behind the login, orders sent through the app's order API, and the Consultas menu. */
final class Reports {

    private Reports() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A stored login (as LoginActivity leaves it) and the menu loaded from the server. */
    static void loggedIn(int userId, String name, String password) {
        BackOffice.storeLogin(context(), userId, name, password);
        MenuLoad.fromServer();
    }

    /** A waiter sends quantity x product to a table of unit 1, through the app's order API. */
    static void order(int table, int waiter, int product, int quantity) {
        Pedido pedido = new Pedido();
        pedido.setUnidade(1);
        pedido.setAtendimento(table);
        pedido.setGarcon(waiter);
        pedido.setProduto(new ProductDao(context()).findProductByIdInt(product));
        pedido.setQuantidade(quantity);
        assertTrue(OrderApi.getInstance().submitOrders(Collections.singletonList(pedido), true) != null);
    }

    /** The Consultas menu started by its intent. */
    static ConsultasActivity consultas() {
        return Robolectric.buildActivity(ConsultasActivity.class,
                new Intent(context(), ConsultasActivity.class)).setup().get();
    }

    /** Clicks a Consultas button and builds the report it started. */
    static <T extends Activity> T open(ConsultasActivity menu, int buttonId, Class<T> report) {
        menu.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertTrue("nothing started", started != null);
        assertTrue(report.getName().equals(started.getComponent().getClassName()));
        return Robolectric.buildActivity(report, started).setup().get();
    }
}
