package net.norterel.restotablet.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.R;
import net.norterel.restotablet.SangriaActivity;
import net.norterel.restotablet.SuprimentoActivity;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.InterfaceObj;
import net.norterel.restotablet.mvc.model.Perfil;

/** Sangria and Suprimento list the accounts and payment methods, the profile's account locked on its side. */
@RunWith(RobolectricTestRunner.class)
public class SangriaSuprimentoTest {

    @Rule public final BackOffice backOffice = new BackOffice();

    @Test
    public void accountsAndPaymentMethodsAreListed() {
        Context ctx = RuntimeEnvironment.getApplication();
        Perfil perfil = CashierDesk.loginAsCashier(ctx);
        for (Class<? extends Activity> type : java.util.Arrays.asList(SangriaActivity.class, SuprimentoActivity.class)) {
            Intent intent = new Intent(ctx, type).putExtra(BundleKey.PERFIL.name(), perfil);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            Spinner origin = screen.findViewById(R.id.conta_origem);
            Spinner target = screen.findViewById(R.id.conta_destino);
            Spinner methods = screen.findViewById(R.id.forma_pagamento);
            CashierDesk.await(() -> origin.getAdapter() != null && methods.getAdapter() != null);

            assertEquals("|CAIXA 01|CAIXA 02|COFRE", items(target));
            assertEquals("|DINHEIRO|CARTAO DE CREDITO|CARTAO DE DEBITO|PIX", items(methods));
            Spinner locked = type == SangriaActivity.class ? origin : target;
            assertEquals("CAIXA 01", ((InterfaceObj) locked.getSelectedItem()).describe());
            assertFalse(locked.isEnabled());
        }
    }

    private static String items(Spinner spinner) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            out.append(i == 0 ? "" : "|").append(((InterfaceObj) spinner.getItemAtPosition(i)).describe());
        }
        return out.toString();
    }
}
