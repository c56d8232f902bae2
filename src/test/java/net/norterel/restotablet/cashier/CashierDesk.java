package net.norterel.restotablet.cashier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.ConfigurationRepository;
import app.api.RestaurantApi;
import app.support.AppSettings;
import app.support.AppVersionHelper;
import app.support.DataSyncHelper;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.R;
import net.norterel.restotablet.fragment.AbrirCaixaActivity;
import net.norterel.restotablet.fragment.FecharCaixaActivity;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.ContaCorrente;
import net.norterel.restotablet.mvc.model.Impressora;
import net.norterel.restotablet.mvc.model.InterfaceObj;
import net.norterel.restotablet.mvc.model.Perfil;
import standin.printer.TextFilePrinter;

/** Shared steps of the cashier and sale-closing tests. */
public final class CashierDesk {

    private CashierDesk() {
    }

    /**
     * The cashier user's session as LoginActivity stores it (login, configuration and tables sync),
     * with a cashier profile (embedded printer, account CAIXA 01) created on the server the way
     * PerfilActivity saves it.
     */
    public static Perfil loginAsCashier(Context ctx) {
        return loginAsCashier(ctx, false);
    }

    /** The same, the profile on the DF-e computer (NFC-e) when {@code fiscal}. */
    public static Perfil loginAsCashier(Context ctx, boolean fiscal) {
        // A device has an ANDROID_ID (the app's Device header); Robolectric leaves it unset.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "t9caixa0001");
        BackOffice.storeLogin(ctx, 4, "CAIXA", "3333");
        // LoginActivity's sync after a good login: configuration, tables and waiters.
        ConfigurationRepository.getInstance().refreshConfiguration();
        assertTrue(DataSyncHelper.syncDatabase(ctx));
        RestaurantApi api = RestaurantApi.getInstance();
        Perfil perfil = new Perfil();
        perfil.setNome("TABLET CAIXA");
        perfil.setUnidadeId(1);
        perfil.setCaixa(true);
        perfil.setVersao(AppVersionHelper.getVersionName(ctx));
        perfil.setUserId(String.valueOf(AppSettings.getUsuarioId(ctx)));
        for (Impressora printer : api.getPrinters(1)) {
            if ("EMBARCADA".equals(printer.describe())) perfil.setImpressora(printer);
        }
        for (ContaCorrente account : api.getCurrentAccounts(4)) {
            if ("CAIXA 01".equals(account.describe())) perfil.setContaCorrente(account);
        }
        if (fiscal) {
            perfil.setComputadorDFE(api.getDfeComputers().get(0));
            perfil.setCupomFiscalEletronico(false);
        }
        Perfil saved = api.createProfile(perfil);
        assertNotNull(saved);
        AppSettings.setPerfil(ctx, saved);
        return saved;
    }

    /**
     * The open-cashier screen as MainActivity starts it; waits for its pages to load, picks the
     * target account COFRE, goes to the amounts page and types one amount per payment method.
     */
    public static AbrirCaixaActivity openCashierScreen(Context ctx, Perfil perfil, String... amounts) {
        Intent intent = new Intent(ctx, AbrirCaixaActivity.class);
        intent.putExtra(BundleKey.HAS_CLOSE_CASHIER.name(), false);
        intent.putExtra(BundleKey.PERFIL.name(), perfil);
        AbrirCaixaActivity screen = Robolectric.buildActivity(AbrirCaixaActivity.class, intent).setup().get();
        fillCashierPages(screen, amounts);
        return screen;
    }

    /** Fills both cashier pages (account COFRE, the amounts) and presses the page's done action. */
    public static void fillCashierPages(Activity screen, String... amounts) {
        RecyclerView list = screen.findViewById(R.id.list);
        Spinner accounts = screen.findViewById(R.id.spinnerAccountsTarget);
        await(() -> list.getChildCount() > 0 && accounts.getAdapter() != null);
        for (int i = 0; i < accounts.getCount(); i++) {
            if ("COFRE".equals(((InterfaceObj) accounts.getItemAtPosition(i)).describe())) accounts.setSelection(i);
        }
        shadowOf(screen).clickMenuItem(R.id.actionNext);
        List<EditText> inputs = inputs(list);
        for (int i = 0; i < amounts.length; i++) inputs.get(i).setText(amounts[i]);
        shadowOf(screen).clickMenuItem(R.id.actionCashierDone);
    }

    /** Opens the cashier through its screen; returns the status the app stored. */
    public static CaixaStatus openCashier(Context ctx, Perfil perfil, String... amounts) {
        AbrirCaixaActivity screen = openCashierScreen(ctx, perfil, amounts);
        await(screen::isFinishing);
        return AppSettings.getCashier(ctx);
    }

    /** The close-cashier screen as MainActivity starts it, filled and submitted; returns it once finished. */
    public static FecharCaixaActivity closeCashier(Context ctx, Perfil perfil, CaixaStatus status, String... amounts) {
        Intent intent = new Intent(ctx, FecharCaixaActivity.class);
        intent.putExtra(BundleKey.HAS_CLOSE_CASHIER.name(), true);
        intent.putExtra(BundleKey.PERFIL.name(), perfil);
        intent.putExtra(BundleKey.CAIXA_STATUS.name(), status);
        FecharCaixaActivity screen = Robolectric.buildActivity(FecharCaixaActivity.class, intent).setup().get();
        fillCashierPages(screen, amounts);
        await(screen::isFinishing);
        return screen;
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the visible button showing this text (a boomed menu's entry), the topmost one. */
    public static void click(View root, String text) {
        Button button = find(root, text);
        assertNotNull("no button " + text, button);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Button find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The EditTexts under a view, in layout order. */
    public static List<EditText> inputs(View root) {
        List<EditText> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** What the printer stand-in has printed so far. */
    public static String printed(Context ctx) {
        File file = TextFilePrinter.getOutputFile(ctx);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
