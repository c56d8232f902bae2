package net.norterel.restotablet.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.OrderApi;
import app.api.RestaurantApi;
import app.database.ProductDao;
import app.support.AppSettings;
import app.support.AppVersionHelper;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.MainActivity;
import net.norterel.restotablet.MenuLoad;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.Perfil;

/** Session state behind the login for the home screens, and small waits/clicks the home tests share. */
final class HomeSession {

    private HomeSession() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What a good login leaves: server and user (BackOffice.storeLogin), the device profile from
     * the stand-in (which has none for a new device, so it is created first as PerfilActivity
     * saves it) stored as LoginActivity stores it, then the menu load. Returns the stored profile.
     */
    static Perfil loggedIn(int userId, String name, String password, boolean cashier) {
        Context ctx = context();
        // A device has an ANDROID_ID (the app's Device header); Robolectric leaves it unset.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "t5home0001");
        BackOffice.storeLogin(ctx, userId, name, password);
        String version = AppVersionHelper.getVersionName(ctx);
        RestaurantApi api = RestaurantApi.getInstance();
        Perfil novo = new Perfil();
        novo.setNome("TABLET SALAO");
        novo.setUnidadeId(1);
        novo.setSetor(api.getSectors(1).get(0));
        novo.setImpressora(api.getPrinters(1).get(0));
        novo.setCaixa(cashier);
        novo.setVersao(version);
        novo.setUserId(String.valueOf(userId));
        if (cashier) {
            novo.setContaCorrente(api.getCurrentAccounts(userId).get(0));
        }
        api.createProfile(novo);
        Perfil perfil = api.getProfile(userId, version);
        AppSettings.setPerfil(ctx, perfil);
        MenuLoad.fromServer();
        return perfil;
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
        waitUntil(() -> main.findViewById(net.norterel.restotablet.R.id.progressBarLoadAttendance)
                .getVisibility() == View.GONE);
        return main;
    }

    /** Runs the main looper (AsyncTask results) until the condition holds, up to 10 s. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the visible button showing this text (a boomed menu's entry, a screen's button). */
    static void click(Activity activity, String text) {
        Button button = find(activity.getWindow().getDecorView(), text);
        if (button == null) {
            fail("no button \"" + text + "\"");
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views under a view (a dialog's window), one per line. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The first text field under a view (a prompt's window). */
    static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Button find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                Button found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
