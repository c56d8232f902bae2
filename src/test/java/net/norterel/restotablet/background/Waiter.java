package net.norterel.restotablet.background;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.api.RestaurantApi;
import app.support.AppSettings;
import app.support.AppVersionHelper;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.MenuLoad;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.tasks.CheckAtendimentoActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;

/** A waiter behind the login (profile and menu loaded) and the order screen of a table. */
final class Waiter {

    static final String DEVICE = "t10tablet0001";

    private Waiter() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stored login, the device's profile from the server (created when missing, as PerfilActivity does), menu load. */
    static void loggedIn(int userId, String name, String password) {
        Context ctx = context();
        // A device has an Android id; the app sends it as the Device header.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        BackOffice.storeLogin(ctx, userId, name, password);
        String version = AppVersionHelper.getVersionName(ctx);
        RestaurantApi api = RestaurantApi.getInstance();
        if (api.getProfile(userId, version) == null) {
            Perfil novo = new Perfil();
            novo.setNome("TABLET SALAO");
            novo.setUnidadeId(1);
            novo.setSetor(api.getSectors(1).get(0));
            novo.setImpressora(api.getPrinters(1).get(0));
            novo.setVersao(version);
            novo.setUserId(String.valueOf(userId));
            api.createProfile(novo);
        }
        AppSettings.setPerfil(ctx, api.getProfile(userId, version));
        MenuLoad.fromServer();
    }

    /** The table check screen (as the home screen opens it), the table keyed and confirmed, then the order screen it opens. */
    static NovosPedidos2Activity orderScreen(int table) {
        CheckAtendimentoActivity check = Robolectric.buildActivity(CheckAtendimentoActivity.class,
                new Intent(context(), CheckAtendimentoActivity.class)).setup().get();
        check.findViewById(R.id.editCheckAtendAtendimento).requestFocus();
        int[] keys = {R.id.btnCheckAtend_0, R.id.btnCheckAtend_1, R.id.btnCheckAtend_2, R.id.btnCheckAtend_3,
                R.id.btnCheckAtend_4, R.id.btnCheckAtend_5, R.id.btnCheckAtend_6, R.id.btnCheckAtend_7,
                R.id.btnCheckAtend_8, R.id.btnCheckAtend_9};
        for (char digit : String.valueOf(table).toCharArray()) {
            check.findViewById(keys[digit - '0']).performClick();
        }
        check.findViewById(R.id.btnCheckAtendConfirmar).performClick();
        waitUntil(() -> shadowOf(check).peekNextStartedActivity() != null);
        return AppStarter.next(check, NovosPedidos2Activity.class);
    }

    /** Keys product code, Enter, quantity 1, Enter on the order screen's keypad, and answers "Sim" to "Salvar o pedido?". */
    static void saveItem(NovosPedidos2Activity order, int product) {
        int[] digits = {R.id.novospedidos2activity_btn0, R.id.novospedidos2activity_btn1,
                R.id.novospedidos2activity_btn2, R.id.novospedidos2activity_btn3, R.id.novospedidos2activity_btn4,
                R.id.novospedidos2activity_btn5, R.id.novospedidos2activity_btn6, R.id.novospedidos2activity_btn7,
                R.id.novospedidos2activity_btn8, R.id.novospedidos2activity_btn9};
        for (char digit : (product + "E1E").toCharArray()) {
            order.findViewById(digit == 'E' ? R.id.novospedidos2activity_btnEnter : digits[digit - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, up to 10 s. */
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
}
