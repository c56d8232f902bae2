package net.norterel.restotablet.cashier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.R;
import net.norterel.restotablet.fragment.AbrirCaixaActivity;
import net.norterel.restotablet.fragment.FecharCaixaActivity;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.InterfaceObj;
import net.norterel.restotablet.mvc.model.Perfil;

/** Shared steps of the cashier and sale-closing tests: the cashier screens opened, filled and closed. */
public final class CashierDesk {

    private CashierDesk() {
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
        AppStarter.waitUntil(() -> list.getChildCount() > 0 && accounts.getAdapter() != null);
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
        AppStarter.waitUntil(screen::isFinishing);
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
        AppStarter.waitUntil(screen::isFinishing);
        return screen;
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
}
