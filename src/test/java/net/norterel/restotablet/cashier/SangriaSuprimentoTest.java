/*
 * Drives the home screen through the cashier menu to each of the two transfer screens in turn, on
 * a cashier-profile device with the cashier opened and the menu loaded. Each opening asks for an
 * authorising login, and the screen it starts is taken from the home activity. The test then waits
 * for that screen's spinners to be filled. It checks the account and payment-method lists, and
 * which account spinner is preset and disabled.
 */
package net.norterel.restotablet.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.MainActivity;
import net.norterel.restotablet.MenuLoad;
import net.norterel.restotablet.R;
import net.norterel.restotablet.SangriaActivity;
import net.norterel.restotablet.SuprimentoActivity;
import net.norterel.restotablet.mvc.model.InterfaceObj;
import net.norterel.restotablet.mvc.model.Perfil;

/**
 * Sangria and Suprimento, opened from the home screen's cashier menu after a user's check: they list
 * the accounts and payment methods, the profile's account locked on its side.
 */
@RunWith(RobolectricTestRunner.class)
public class SangriaSuprimentoTest {

    @Rule public final BackOffice backOffice = new BackOffice();

    @Test
    public void cashierMenuOpensSangriaAndSuprimentoWithAccountsAndMethods() {
        Context ctx = RuntimeEnvironment.getApplication();
        Perfil perfil = DeviceLogin.loginWithProfile(4, "CAIXA", "3333", DeviceProfile.CASHIER);
        CashierDesk.openCashier(ctx, perfil);
        MenuLoad.fromServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup().get();
        // The home screen's cashier-open text is awaited so that the menu is used only once the
        // open cashier state has reached the screen.
        AppStarter.waitUntil(() -> AppStarter.visibleTexts(main).contains("Caixa aberto em "));
        // Both screens follow the same path, and each pass starts again from the home activity by
        // reopening its options menu.
        for (Class<? extends Activity> type : Arrays.asList(SangriaActivity.class, SuprimentoActivity.class)) {
            main.findViewById(R.id.boomOptionsMenu).performClick();
            AppStarter.clickButton(main, "Caixa");
            AppStarter.clickButton(main, type == SangriaActivity.class ? "Sangria" : "Suprimento");
            AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();   // an admin authorises
            ((EditText) login.findViewById(R.id.inputUserId)).setText("1");
            ((EditText) login.findViewById(R.id.password)).setText("1234");
            login.findViewById(R.id.btnConfirm).performClick();
            // This check passes only once the home activity has requested a new activity, so the
            // screen is not fetched before the login is accepted.
            AppStarter.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            Activity screen = AppStarter.next(main, type);

            Spinner origin = screen.findViewById(R.id.conta_origem);
            Spinner target = screen.findViewById(R.id.conta_destino);
            Spinner methods = screen.findViewById(R.id.forma_pagamento);
            // The spinners are read only after the origin and method adapters exist.
            AppStarter.waitUntil(() -> origin.getAdapter() != null && methods.getAdapter() != null);
            assertEquals("|CAIXA 01|CAIXA 02|COFRE", items(target));
            assertEquals("|DINHEIRO|CARTAO DE CREDITO|CARTAO DE DEBITO|PIX", items(methods));
            // Sangria locks the origin account and Suprimento the destination account; in either
            // case the locked spinner must show CAIXA 01 and be disabled.
            Spinner locked = type == SangriaActivity.class ? origin : target;
            assertEquals("CAIXA 01", ((InterfaceObj) locked.getSelectedItem()).describe());
            assertFalse(locked.isEnabled());
        }
    }
    /**
     * Joins each entry's describe() text in spinner order, with '|' between entries and none
     * before the first, so the whole list can be compared with one expected string.
     */
    private static String items(Spinner spinner) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            out.append(i == 0 ? "" : "|").append(((InterfaceObj) spinner.getItemAtPosition(i)).describe());
        }
        return out.toString();
    }
}
