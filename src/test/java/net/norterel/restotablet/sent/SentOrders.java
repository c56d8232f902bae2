package net.norterel.restotablet.sent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.ConfigurationRepository;
import app.api.OrderApi;
import app.api.RestaurantApi;
import app.support.AppSettings;
import app.support.DataSyncHelper;
import app.support.AppVersionHelper;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Impressora;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.model.response.AtendimentoDTOResponse;
import net.norterel.restotablet.tasks.SolicitarContaActivity;
import net.norterel.restotablet.tasks.adapter.AttendanceRecyclerViewAdapter.AttendanceAction;

/**
 * Shared steps of the sent-orders tests: the state a good login leaves (session, configuration,
 * tables and waiters, device profile) and an order sent to a table, all through the app's own code.
 */
final class SentOrders {

    private SentOrders() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What LoginActivity stores for admin/1234: session, configuration, tables and waiters
     * (SyncDataTask), then the device profile (FetchPerfilTask). The device has no profile yet, so it
     * is created first as PerfilActivity does, with the tablet's own (EMBARCADA) printer.
     */
    static Perfil login() {
        Context ctx = context();
        // A real device always has an Android id; the app sends it as the Device header.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "t8tablet");
        BackOffice.storeLogin(ctx, 1, "admin", "1234");
        ConfigurationRepository.getInstance().refreshConfiguration();
        if (!DataSyncHelper.syncDatabase(ctx)) fail("sync of tables and waiters failed");
        String version = AppVersionHelper.getVersionName(ctx);
        Perfil perfil = RestaurantApi.getInstance().getProfile(1, version);
        if (perfil == null) {
            Perfil novo = new Perfil();
            novo.setNome("TABLET 8");
            novo.setUnidadeId(AppSettings.getUnidade(ctx));
            novo.setSetor(RestaurantApi.getInstance().getSectors(1).get(0));
            for (Impressora i : RestaurantApi.getInstance().getPrinters(1)) {
                if ("EMBARCADA".equals(i.getTitle())) novo.setImpressora(i);
            }
            novo.setVersao(version);
            novo.setUserId("1");
            RestaurantApi.getInstance().createProfile(novo);
            perfil = RestaurantApi.getInstance().getProfile(1, version);
        }
        assertNotNull("no device profile", perfil);
        AppSettings.setPerfil(ctx, perfil);
        return perfil;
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
        waitUntil("the bill request", screen::isFinishing);
        return screen;
    }

    /** The server's answer to a GET, as the test's own read of its state. */
    static String server(String path) throws Exception {
        try (InputStream in = new URL("http://" + BackOffice.HOST + ":8682" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The latest dialog once it is showing and shows the text. */
    static Dialog dialogShowing(String text) {
        waitUntil("a dialog showing " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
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
        assertNotNull("nothing clickable shows " + text + " in\n" + texts(root), row);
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

    /** The texts of the visible views under root, one per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
